/*
 * Decides whether IntelliJ PSI classes and methods should be offered for test generation, and
 * checks a module's environment before generation runs. The check functions never throw or return
 * a verdict. Each appends an InitializationError, built from an IxnevioBundle message and an
 * IxnevioUrlsBundle doc link, to the caller's InitializationErrors, and most also fire a matching
 * telemetry event, so callers read the collection afterwards. All library checks share one private
 * path that picks the message key and doc key from the required set. For Mockito entries, the doc
 * key also depends on the module SDK's maximum language level.
 */
package ai.ixnevio.unit.plugin.util

import ai.ixnevio.core.enums.TestType
import ai.ixnevio.core.generator.template.UnitTestLibraryTemplate
import ai.ixnevio.core.settings.AssertionLibrary
import ai.ixnevio.core.settings.MockingLibrary
import ai.ixnevio.core.settings.TestLibrary
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.constants.REST_API_VERBS
import ai.ixnevio.unit.plugin.constants.REST_CONTROLLERS
import ai.ixnevio.unit.plugin.error.launcher.InitializationError
import ai.ixnevio.unit.plugin.error.launcher.InitializationErrors
import ai.ixnevio.unit.plugin.modules.ModuleInfo
import ai.ixnevio.unit.plugin.modules.ModuleLibraries
import ai.ixnevio.unit.plugin.services.ModulesLibrariesService
import ai.ixnevio.unit.plugin.telemetric.IxnevioPluginTelemetry
import ai.ixnevio.unit.plugin.ui.utils.isEmptyMethod
import ai.ixnevio.unit.plugin.ui.utils.isEqualsMethod
import ai.ixnevio.unit.plugin.ui.utils.isHashCodeMethod
import ai.ixnevio.unit.plugin.ui.utils.isSimpleGetterAndSetter
import ai.ixnevio.unit.plugin.urls.IxnevioUrlsBundle

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.module.LanguageLevelUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.JavaSdk
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.java.LanguageLevel
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.intellij.psi.impl.source.PsiClassImpl
import com.intellij.psi.util.PsiMethodUtil
import com.intellij.psi.util.PsiUtil

/**
 * Needs a concrete class (not an interface, not abstract) that has no declared constructors, a
 * non-private constructor, or any static method. For example, a class with only a private
 * constructor and a static factory passes through the static-method branch.
 */
fun isTestableClass(referenceClass: PsiClass): Boolean {
    return runReadAction {
        !referenceClass.isInterface &&
                !referenceClass.hasModifierProperty(PsiModifier.ABSTRACT) &&
                (isDefaultConstructorNotPresent(referenceClass) ||
                    getNonPrivateConstructors(referenceClass).isNotEmpty() ||
                    classHasStaticMethod(referenceClass))
    }
}

/**
 * A non-null class is a no-op; only a null class records the error, with the file name in the
 * message.
 */
fun checkFileHasClass(virtualFile: VirtualFile, referenceClass: PsiClass?, errors: InitializationErrors) {
    if (referenceClass == null) {
        errors.add(
            InitializationError(
                IxnevioBundle.message("file_without_class", virtualFile.name),
                IxnevioUrlsBundle.getDocLink("UNIT_TEST_DEPENDENCY_DOCS_LINK"))
        )
        IxnevioPluginTelemetry.environmentSetupFileWithoutClassError()
    }
}

fun getNonPrivateConstructors(referenceClass: PsiClass): List<PsiMethod> {
    // The implicit default constructor is not in constructors, so a class that declares none
    // yields an empty list here.
    return runReadAction { referenceClass.constructors.filter { !it.modifierList.hasModifierProperty(PsiModifier.PRIVATE) } }
}

/**
 * True when the class declares no constructors at all, which means the compiler supplies the
 * default one.
 */
fun isDefaultConstructorNotPresent(referenceClass: PsiClass): Boolean {
    return runReadAction { referenceClass.constructors.isEmpty() }
}

fun classHasStaticMethod(referenceClass: PsiClass): Boolean {
    // Any static method declared in the class counts, whatever its visibility.
    return runReadAction { referenceClass.methods.any { it.modifierList.hasModifierProperty(PsiModifier.STATIC) } }
}

fun checkClassHasTestableMethods(referenceClass: PsiClass?, errors: InitializationErrors) {
    // A null class gets the same error as a class with no testable methods.
    if (referenceClass == null || !hasPublicProtectedOrClassVisibilityMethods(referenceClass)) {
        errors.add(
            InitializationError(
                IxnevioBundle.message("class_without_testable_methods"),
                IxnevioUrlsBundle.getDocLink("UNIT_TEST_DEPENDENCY_DOCS_LINK"))
        )
        IxnevioPluginTelemetry.environmentSetupClassWithoutTestableMethodError()
    }
}

fun hasPublicProtectedOrClassVisibilityMethods(referenceClass: PsiClass): Boolean {
    return runReadAction {
        // A method counts when it is not a constructor, exists in source (isPhysical), and no
        // child of its modifier list has the text "private". A package-private method with an
        // empty modifier list therefore qualifies.
        referenceClass.methods.any { method ->
            (!method.isConstructor
                    && (method.modifierList.children.isEmpty() || method.modifierList.children.none {
                it.text == PsiModifier.PRIVATE
            })
                    && method.isPhysical)
        }
    }
}

fun checkProjectHasValidTestLibraries(moduleLibraries: ModuleLibraries, errors: InitializationErrors) {
    // The language level is computed once here and only affects which Mockito doc link is used.
    // Each check below is independent, so a module missing everything collects four errors.
    val javaLanguageLevel = getSdkMaxLanguageLevel(moduleLibraries)
    // Either JUnit 4 or JUnit 5 satisfies this check.
    checkIfProjectHasValidLibraries(
        javaLanguageLevel, moduleLibraries.testLibraries, errors, setOf(TestLibrary.JUNIT4, TestLibrary.JUNIT5)
    ) { IxnevioPluginTelemetry.environmentSetupUnitTestLibNotFoundError() }
    checkIfProjectHasValidLibraries(
        javaLanguageLevel, moduleLibraries.assertionLibraries, errors, setOf(AssertionLibrary.HAMCREST)
    ) { IxnevioPluginTelemetry.environmentSetupHamcrestLibNotFoundError() }
    // Mockito and mockito-inline are checked as separate sets, so having only one of them still
    // records an error for the other.
    checkIfProjectHasValidLibraries(
        javaLanguageLevel, moduleLibraries.mockingLibraries, errors, setOf(MockingLibrary.MOCKITO)
    ) {}
    checkIfProjectHasValidLibraries(
        javaLanguageLevel, moduleLibraries.mockingLibraries, errors, setOf(MockingLibrary.MOCKITO_INLINE)
    ) {}
}

/**
 * Same four checks as checkProjectHasValidTestLibraries, but the dependencies are plain name
 * strings and no telemetry is sent.
 */
fun checkIfValidLibrariesPresentForBazel(
    moduleLibraries: ModuleLibraries,
    dependencies: Set<String>,
    errors: InitializationErrors
) {
    val javaLanguageLevel = getSdkMaxLanguageLevel(moduleLibraries)
    checkIfProjectHasValidLibraries(
        javaLanguageLevel, dependencies, errors, setOf("org_junit_jupiter_junit_jupiter_api", "junit_junit")
    ) {}
    checkIfProjectHasValidLibraries(
        javaLanguageLevel, dependencies, errors, setOf("org_mockito_mockito_core")
    ) {}
    checkIfProjectHasValidLibraries(
        javaLanguageLevel, dependencies, errors, setOf("org_mockito_mockito_inline")
    ) {}
    checkIfProjectHasValidLibraries(
        javaLanguageLevel, dependencies, errors, setOf("org_hamcrest_hamcrest")
    ) {}
}

private fun checkIfProjectHasValidLibraries(
    javaLanguageLevel: LanguageLevel?,
    librariesList: Collection<Any>,
    errors: InitializationErrors,
    library: Set<Any>,
    telemetryAction: () -> Unit
) {
    // A requirement is met when any member of the library set appears in the list. Only the set's
    // first element picks the message and doc link; setOf keeps insertion order, so the JUnit set
    // reports as JUNIT4. The library set must be non-empty, or first() throws.
    if (librariesList.intersect(library).isEmpty()) {
        val tempLibrary = library.first()
        val message = getMessage(tempLibrary)
        val docLink = getDocLinks(tempLibrary, javaLanguageLevel)
        addErrorForMissingLibrary(errors, message, docLink)
        telemetryAction.invoke()
    }
}

private fun addErrorForMissingLibrary(errors: InitializationErrors, message: String, docLink: String) {
    errors.add(InitializationError(IxnevioBundle.message(message), IxnevioUrlsBundle.getDocLink(docLink)))
}

private fun getMessage(dependencyInfo: Any): String {
    // Enum constants and Bazel name strings map to the same message keys, so both paths show
    // identical messages. An unrecognised value yields an empty key.
    return when (dependencyInfo) {
        AssertionLibrary.HAMCREST -> "project_without_hamcrest"
        TestLibrary.JUNIT4 -> "project_without_unit_testing_library"
        TestLibrary.JUNIT5 -> "project_without_unit_testing_library"
        MockingLibrary.MOCKITO -> "project_without_mockito"
        MockingLibrary.MOCKITO_INLINE -> "project_without_mockito_inline"
        "org_hamcrest_hamcrest" -> "project_without_hamcrest"
        "org_junit_jupiter_junit_jupiter_api" -> "project_without_unit_testing_library"
        "junit_junit" -> "project_without_unit_testing_library"
        "org_mockito_mockito_core" -> "project_without_mockito"
        "org_mockito_mockito_inline" -> "project_without_mockito_inline"
        else -> return ""
    }
}

private fun getDocLinks(dependencyInfo: Any, javaLanguageLevel: LanguageLevel?): String {
    // Returns a doc key, not a URL; addErrorForMissingLibrary resolves it through
    // IxnevioUrlsBundle.
    return when (dependencyInfo) {
        AssertionLibrary.HAMCREST -> "HAMCREST_LIBRARY_DEPENDENCY_DOCS"
        "org_hamcrest_hamcrest" -> "HAMCREST_LIBRARY_DEPENDENCY_DOCS"
        TestLibrary.JUNIT4 -> "UNIT_TEST_DEPENDENCY_DOCS_LINK"
        TestLibrary.JUNIT5 -> "UNIT_TEST_DEPENDENCY_DOCS_LINK"
        "org_junit_jupiter_junit_jupiter_api" -> "UNIT_TEST_DEPENDENCY_DOCS_LINK"
        "junit_junit" -> "UNIT_TEST_DEPENDENCY_DOCS_LINK"
        MockingLibrary.MOCKITO -> getMockitoLibrariesDocLink(dependencyInfo, javaLanguageLevel)
        MockingLibrary.MOCKITO_INLINE -> getMockitoLibrariesDocLink(dependencyInfo, javaLanguageLevel)
        "org_mockito_mockito_core" -> getMockitoLibrariesDocLink(dependencyInfo, javaLanguageLevel)
        "org_mockito_mockito_inline" -> getMockitoLibrariesDocLink(dependencyInfo, javaLanguageLevel)
        else -> ""
    }
}

private fun getMockitoLibrariesDocLink(dependencyInfo: Any, languageLevel: LanguageLevel?): String {
    // Chooses the JDK11 key only for a Mockito entry with a known level of at least 11. For
    // example, an SDK at level 17 gives the JDK11 key, while level 8 or no SDK at all (null) gives
    // the JDK8 key.
    return if (isMultiSupportLanguageLibrary(dependencyInfo) && languageLevel != null
        && languageLevel.isAtLeast(LanguageLevel.JDK_11)
    ) {
        "MOCKITO_LIBRARY_DEPENDENCY_DOCS_JDK11"
    } else {
        "MOCKITO_LIBRARY_DEPENDENCY_DOCS_JDK8"
    }
}

private fun isMultiSupportLanguageLibrary(dependencyInfo: Any): Boolean {
    // Mixes enum constants and strings so that the enum path and the Bazel string path are handled
    // alike.
    return setOf(
        MockingLibrary.MOCKITO, "org_mockito_mockito_core", MockingLibrary.MOCKITO_INLINE, "org_mockito_mockito_inline"
    )
        .contains(dependencyInfo)
}

/**
 * Both checks may add their own error, so a module failing on both language level and SDK gets two
 * errors.
 */
fun checkJavaVersionWithinRequiredJavaVersions(moduleLibraries: ModuleLibraries, errors: InitializationErrors) {
    checkIfModuleHasRequiredLanguageJavaVersions(moduleLibraries, errors)
    checkIfModuleSdkHasRequiredJavaVersion(moduleLibraries, errors)
}

private fun checkIfModuleHasRequiredLanguageJavaVersions(moduleLibraries: ModuleLibraries, errors: InitializationErrors) {
    val moduleLanguageLevel = LanguageLevelUtil.getEffectiveLanguageLevel(moduleLibraries.sourceModule)
    // The accepted range is 1.8 inclusive up to 18 exclusive. For example, level 17 passes, while
    // 18 or 7 records an error.
    if (!moduleLanguageLevel.isAtLeast(LanguageLevel.JDK_1_8) || !moduleLanguageLevel.isLessThan(LanguageLevel.JDK_18)) {

        val initializationError = InitializationError(
            IxnevioBundle.message("java_language_version_mismatch"),
            IxnevioUrlsBundle.getDocLink("JAVA_VERSION_MISMATCH_DOCS")
        )
        errors.add(initializationError)
        IxnevioPluginTelemetry.environmentSetupJavaVersionError()
    }
}

private fun checkIfModuleSdkHasRequiredJavaVersion(moduleLibraries: ModuleLibraries, errors: InitializationErrors) {
    val initializationError = InitializationError(
        IxnevioBundle.message("sdk_version_mismatch"),
        IxnevioUrlsBundle.getDocLink("JAVA_VERSION_MISMATCH_DOCS"))
    val maxLanguageLevel = getSdkMaxLanguageLevel(moduleLibraries)
    // The SDK check is skipped when the module has no SDK or its version cannot be determined. The
    // error object above is built even when it is not added.
    if (maxLanguageLevel != null && (!maxLanguageLevel.isAtLeast(LanguageLevel.JDK_1_8)
                || !maxLanguageLevel.isLessThan(LanguageLevel.JDK_18))) {
        errors.add(initializationError)
        IxnevioPluginTelemetry.environmentSetupJavaVersionError()
    }
}

private fun getSdkMaxLanguageLevel(moduleLibraries: ModuleLibraries): LanguageLevel? {
    // Returns null when the module has no SDK or JavaSdk reports no version; otherwise it returns
    // the highest level that version supports, e.g. JDK_17 for a 17 SDK.
    val moduleSdk = ModuleRootManager.getInstance(moduleLibraries.sourceModule).sdk ?: return null
    val sdkVersion = JavaSdk.getInstance().getVersion(moduleSdk) ?: return null
    return sdkVersion.maxLanguageLevel
}

fun getTemplateLibrary(
    project: Project,
    moduleInfo: ModuleInfo,
    testType: TestType = TestType.UNIT_TEST
): UnitTestLibraryTemplate {
    val modulesSettingsService = ModulesLibrariesService.getInstance(project)
    // Libraries are looked up for the main module. The !! throws if the service returned no
    // template.
    val moduleLibraries = modulesSettingsService.getLibraries(moduleInfo.mainModule, true, testType)
    return moduleLibraries.template!!
}


fun isMethodRequiresCallToAction(element: PsiMethod): Boolean {
    // Eligible methods still get no call to action when they are simple getters or setters, empty,
    // hashCode or equals.
    return isMethodEligibleToBeTested(element) && !isSimpleGetterAndSetter(element) &&
        !isEmptyMethod(element) && !isHashCodeMethod(element) && !isEqualsMethod(element)
}

fun isClassRequiresCallToAction(element: PsiClass): Boolean {
    return isClassEligibleToBeTested(element)
}

fun isClassEligibleToBeTested(element: PsiClass): Boolean {
    // Only PsiClassImpl instances qualify. Private, local, anonymous and nested classes are all
    // rejected.
    return element is PsiClassImpl && !element.hasModifierProperty(PsiModifier.PRIVATE) &&
        !isAnonymousClass(element) && !isInternalClass(element)
}

fun isMethodEligibleToBeTested(element: PsiMethod): Boolean {
    // Rejects constructors, private methods, methods of local, anonymous or nested classes,
    // instance methods of classes that cannot be instantiated from outside, and main methods.
    return ((!element.isConstructor && !element.hasModifierProperty(PsiModifier.PRIVATE)) &&
        !isAnonymousClassMethod(element)
        && !isInternalClassMethod(element)
        && !isNonStaticWithStaticMethodAndNoConstructor(element))
        && !isMainMethod(element)
}

fun isProjectSourceFile(project: Project, virtualFile: VirtualFile): Boolean {
    val projectRootManager = ProjectRootManager.getInstance(project)
    val fileIndex = projectRootManager.fileIndex

    val isInTestSource = fileIndex.isInTestSourceContent(virtualFile)
    val isInLibrarySource = fileIndex.isInLibrarySource(virtualFile)
    val isExcluded = fileIndex.isExcluded(virtualFile)


    // An excluded file is rejected before the parent walk.
    if (isExcluded) return false

    // A file with no parent directory is never treated as a source file.
    var current: VirtualFile? = virtualFile.parent ?: return false
    var parentIsInProject = fileIndex.isInProject(current!!)
    // Climbs while each ancestor is in the project, so current ends at the first ancestor outside
    // the project or at the filesystem root. For example, /p/src/A.java in project /p walks
    // /p/src, /p, then / and stops there.
    while (parentIsInProject && current!!.parent != null) {
        current = current.parent
        parentIsInProject = fileIndex.isInProject(current!!)
    }

    if (fileIndex.isExcluded(current!!)) {
        return false
    }

    // Test sources and library sources are rejected; anything else that survived the checks above
    // counts as a project source file.
    return !(isInTestSource || isInLibrarySource)
}

fun isAnonymousClassMethod(element: PsiMethod): Boolean {
    return runReadAction {
        // Only the method's direct parent is checked; a parent that is not a class gives false.
        val parent = element.parent
        if (parent is PsiClass) {
            PsiUtil.isLocalOrAnonymousClass(parent)
        } else {
            false
        }
    }
}

fun isAnonymousClass(element: PsiClass): Boolean {
    return runReadAction {
        PsiUtil.isLocalOrAnonymousClass(element)
    }
}

fun isInternalClassMethod(element: PsiMethod): Boolean {
    return runReadAction {
        val parent = element.parent
        if (parent is PsiClass) {
            // True when the method's own class is nested inside another class.
            parent.containingClass != null
        } else {
            false
        }
    }

}

fun isInternalClass(element: PsiClass): Boolean {
    return runReadAction {
        element.containingClass != null
    }
}

// True for an instance method whose top-level class has only private constructors
// and no non-private static method returning an instance of that class
fun isNonStaticWithStaticMethodAndNoConstructor(method: PsiMethod): Boolean {
    // The top-level class decides, even for a method in a nested class. Static methods and classes
    // that declare no constructors always give false. A singleton with a private constructor and a
    // static getInstance() returning itself gives false, while a class with only private
    // constructors and static helpers returning other types gives true.
    return runReadAction {
        val topLevelClass = PsiUtil.getTopLevelClass(method)
        topLevelClass != null && !method.hasModifierProperty(PsiModifier.STATIC) &&
                !isDefaultConstructorNotPresent(topLevelClass) &&
                getNonPrivateConstructors(topLevelClass).isEmpty() &&
                getNonPrivateStaticMethods(topLevelClass).none {
                    // Primitive and array return types are not PsiClassType and never count. A
                    // generic such as Optional<Foo> resolves to Optional, not to the class.
                    val psiType = it.returnTypeElement?.type
                    if (psiType is PsiClassType) {
                        psiType.resolve() == topLevelClass
                    } else {
                        false
                    }
                }
    }

}

fun getNonPrivateStaticMethods(psiClass: PsiClass): List<PsiMethod> {
    // Only methods declared in this class are considered, and no read action is taken here.
    return psiClass.methods.filter {
        it.hasModifierProperty(PsiModifier.STATIC) && !it.hasModifierProperty(PsiModifier.PRIVATE)
    }
}

fun isControllerClass(psiClass: PsiClass): Boolean {
    return psiClass.annotations.any {
        // Compares only the annotation's simple name, the last segment of its qualified name, so
        // an annotation from any package with a listed simple name matches.
        REST_CONTROLLERS.contains(it.qualifiedName?.split(".")?.last())
    }
}

fun isRESTAPIEndPoint(psiMethod: PsiMethod): Boolean {
    return psiMethod.annotations.any {
        // Uses the same simple-name matching as isControllerClass, checked against REST_API_VERBS.
        REST_API_VERBS.contains(it.qualifiedName?.split(".")?.last())
    }
}

fun isMainMethod(psiMethod: PsiMethod): Boolean {
    // Requires both the main-method signature check from PsiMethodUtil and the literal name main.
    return PsiMethodUtil.isMainMethod(psiMethod) && psiMethod.name == "main"
}
