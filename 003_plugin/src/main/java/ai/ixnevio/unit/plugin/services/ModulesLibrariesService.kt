/*
 * Detects, for each module in the project, which test, mocking and assertion libraries its test
 * module can reach and which test template fits, and caches the result per project. getLibraries
 * triggers load on first use or on request. load walks every module, runs the three detectors
 * against the matching test module, and picks a template from the user setting and the detected
 * JUnit versions. Detection looks up marker classes or file names in the test module's scope,
 * including its dependencies and libraries, with each lookup inside a read action.
 */
package ai.ixnevio.unit.plugin.services

import ai.ixnevio.core.enums.TestType
import ai.ixnevio.core.generator.template.UnitTestLibraryTemplate
import ai.ixnevio.core.settings.AssertionLibrary
import ai.ixnevio.core.settings.MockingLibrary
import ai.ixnevio.core.settings.IxnevioSettingsProvider
import ai.ixnevio.core.settings.TestLibrary
import ai.ixnevio.unit.plugin.modules.ModuleLibraries
import ai.ixnevio.unit.plugin.util.IxnevioCreateTestUtils
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.Computable
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope

class ModulesLibrariesService(val project: Project) {

    /**
     * Null until the first load. After that, each call to getLibraries reuses it unless reload is
     * true, so a testType passed without reload has no effect.
     */
    private var modulesInfo: List<ModuleLibraries>? = null

    companion object {
        @JvmStatic
        fun getInstance(project: Project): ModulesLibrariesService {
            return project.getService(ModulesLibrariesService::class.java)
        }
    }

    private fun load(testType: TestType?) {
        val allModules = ProjectUtil.getModules(project)
        // Every project module gets an entry even when it has no test module, so getLibraries can
        // find any module that was present at load time. Modules with no test module get the
        // one-argument form.
        modulesInfo = allModules.map {
            val testModule = IxnevioCreateTestUtils.findModuleForTests(project, it)
            if (testModule != null) {
                val testLibraries = loadTestLibraries(testModule)
                val mockingLibraries = loadMockingLibraries(testModule)
                val assertionLibraries = loadAssertionLibraries(testModule)
                val settings = IxnevioSettingsProvider.getInstance().getSettings()
                // A JUnit 4 preference is honoured only when JUnit 4 is present; otherwise JUnit 5
                // is preferred over JUnit 4. For example, a JUNIT4 setting with only JUnit 5 found
                // gives JUNIT_5, and finding neither gives null.
                val template = if (settings?.unitTestLibrary == TestLibrary.JUNIT4 && testLibraries.contains(TestLibrary.JUNIT4)) {
                    UnitTestLibraryTemplate.JUNIT_4
                } else if (testLibraries.contains(TestLibrary.JUNIT5)) {
                    UnitTestLibraryTemplate.JUNIT_5
                } else if (testLibraries.contains(TestLibrary.JUNIT4)) {
                    UnitTestLibraryTemplate.JUNIT_4
                } else {
                    null
                }

                // Integration tests swap the plain JUnit template for its Spring MVC variant, and
                // a null template stays null.
                val adjustedTemplate = if (testType == TestType.INTEGRATION_TEST) {
                    when (template) {
                        UnitTestLibraryTemplate.JUNIT_4 -> UnitTestLibraryTemplate.SPRING_MVC_JUNIT4
                        UnitTestLibraryTemplate.JUNIT_5 -> UnitTestLibraryTemplate.SPRING_MVC_JUNIT5
                        else -> template
                    }
                } else {
                    template
                }

                ModuleLibraries(it,
                    testModule,
                    testLibraries,
                    mockingLibraries,
                    assertionLibraries,
                    adjustedTemplate)
            } else {
                ModuleLibraries(it)
            }
        }
    }

    private fun loadTestLibraries(module: Module): List<TestLibrary> {
        val javaPsiFacade = JavaPsiFacade.getInstance(project)
        val searchScopeForTest = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module)

        val testLibraries = mutableListOf<TestLibrary>()
        // Both versions are checked independently, so a module that has both yields JUNIT5
        // followed by JUNIT4.
        val junit5LibraryClass = ApplicationManager.getApplication().runReadAction(Computable {
            javaPsiFacade.findClass(TestLibrary.JUNIT5.markerClass, searchScopeForTest)
        })
        val junit4LibraryClass = ApplicationManager.getApplication().runReadAction(Computable {
            javaPsiFacade.findClass(TestLibrary.JUNIT4.markerClass, searchScopeForTest)
        })
        if (junit5LibraryClass != null) {
            testLibraries.add(TestLibrary.JUNIT5)
        }
        if(junit4LibraryClass != null) {
            testLibraries.add(TestLibrary.JUNIT4)
        }

        return testLibraries
    }

    private fun loadMockingLibraries(module: Module): List<MockingLibrary> {
        val javaPsiFacade = JavaPsiFacade.getInstance(project)
        val searchScopeForTest = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module)
        val mockingLibraries = mutableListOf<MockingLibrary>()
        val mockitoLibraryClass = ApplicationManager.getApplication().runReadAction(Computable {
            javaPsiFacade.findClass(MockingLibrary.MOCKITO.markerClass, searchScopeForTest)
        })
        if (mockitoLibraryClass != null) {
            mockingLibraries.add(MockingLibrary.MOCKITO)
        }

        // Mockito inline is found through the filename index by a file name rather than by a
        // class, over the same scope. This check does not depend on whether plain Mockito was
        // found.
        val mockitoInlineMakers = ApplicationManager.getApplication().runReadAction(Computable {
            FilenameIndex.getVirtualFilesByName(MockingLibrary.MOCKITO_INLINE.markerClass, searchScopeForTest)
        })
        if (mockitoInlineMakers.isNotEmpty()) {
            mockingLibraries.add(MockingLibrary.MOCKITO_INLINE)
        }

        return mockingLibraries
    }

    private fun loadAssertionLibraries(module: Module): List<AssertionLibrary> {
        val javaPsiFacade = JavaPsiFacade.getInstance(project)
        val searchScopeForTest = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module)
        val assertionLibraries = mutableListOf<AssertionLibrary>()
        val hamcrestLibraryClass = ApplicationManager.getApplication().runReadAction(Computable {
            javaPsiFacade.findClass(AssertionLibrary.HAMCREST.markerClass!!, searchScopeForTest)
        })
        if (hamcrestLibraryClass != null) {
            assertionLibraries.add(AssertionLibrary.HAMCREST)
        }
        return assertionLibraries
    }

    fun getLibraries(referenceModule: Module, reload: Boolean = false, testType: TestType? = null): ModuleLibraries {
        if (reload || modulesInfo == null) {
            load(testType)
        }
        // first throws NoSuchElementException when referenceModule was not among the modules at
        // load time, for example a module added after the cache was filled and read without
        // reload.
        return modulesInfo!!.first { it.sourceModule == referenceModule }
    }
}
