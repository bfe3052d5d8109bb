/*
 * Checks each target's module for three things: a test module, usable test libraries and test
 * folders, and a supported Java version. All three checks for one target run in a single read
 * action. The || chain stops at the first failure, so each target reports at most one kind of
 * problem to the listeners. A failing target sets valid to false, but the later targets are still
 * checked and still notify listeners. isValid gives the combined result once the constructor has
 * finished.
 */
package ai.ixnevio.unit.plugin.generator.validation

import ai.ixnevio.core.enums.TestType
import ai.ixnevio.unit.plugin.error.launcher.InitializationErrors
import ai.ixnevio.unit.plugin.generator.TargetTestGeneratorListener
import ai.ixnevio.unit.plugin.generator.target.Target
import ai.ixnevio.unit.plugin.modules.ModuleInfo
import ai.ixnevio.unit.plugin.modules.ModulesUtil
import ai.ixnevio.unit.plugin.services.ModulesLibrariesService
import ai.ixnevio.unit.plugin.util.checkJavaVersionWithinRequiredJavaVersions
import ai.ixnevio.unit.plugin.util.checkProjectHasValidTestLibraries
import ai.ixnevio.unit.plugin.util.checkProjectIsAbleToHaveTests

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable

class ProjectValidation(
    project: Project,
    private val testType: TestType,
    targets: List<Target>,
    val listeners: List<TargetTestGeneratorListener>
) {
    /**
     * Starts true and can only change to false, so an empty targets list leaves the project valid.
     */
    private var valid: Boolean = true

    init {
        targets.forEach { target ->
            val projectModules = ModulesUtil.getTestModuleForModule(project, target.module)
            val isInvalid = ApplicationManager.getApplication().runReadAction(
                Computable {
                    !assertProjectHasTestModule(projectModules) ||
                            !assertProjectHasTestLibrariesAndTestFolder(project, projectModules) ||
                            !assertProjectHasValidJavaVersion(project, projectModules)
                }
            )
            if (isInvalid) {
                valid = false
            }
        }
    }

    private fun assertProjectHasTestModule(projectModules: ModuleInfo): Boolean {
        if (projectModules.testModule == null) {
            listeners.toList().forEach {
                it.projectWithoutTestModule()
            }
            return false
        }
        return true
    }

    private fun assertProjectHasTestLibrariesAndTestFolder(
        project: Project,
        projectModules: ModuleInfo
    ): Boolean {
        // This check passes reload = true. assertProjectHasValidJavaVersion runs after it in the
        // chain and passes reload = false. Reordering the chain would change which lookup is the
        // reloading one.
        val libraries = ModulesLibrariesService.getInstance(project)
            .getLibraries(referenceModule = projectModules.mainModule, reload = true, testType = testType)
        // Both checks write to the same fresh errors, so listeners receive every problem from this
        // step in one projectHasInitializationErrors call.
        val errors = InitializationErrors()
        checkProjectHasValidTestLibraries(libraries, errors)
        checkProjectIsAbleToHaveTests(projectModules, errors)

        if (errors.hasErrors()) {
            listeners.toList().forEach {
                it.projectHasInitializationErrors(errors)
            }
            return false
        }
        return true
    }

    private fun assertProjectHasValidJavaVersion(
        project: Project,
        projectModules: ModuleInfo
    ): Boolean {
        val libraries = ModulesLibrariesService.getInstance(project)
            .getLibraries(referenceModule = projectModules.mainModule, reload = false, testType = testType)
        val errors = InitializationErrors()
        checkJavaVersionWithinRequiredJavaVersions(libraries, errors)

        if (errors.hasErrors()) {
            listeners.toList().forEach {
                it.projectHasInitializationErrors(errors)
            }
            return false
        }
        return true
    }

    fun isValid() = valid
}
