/*
 * Holds helpers that prepare test generation inside the IDE. They make sure the Z3 libraries are
 * loaded and the user is authenticated, and they read PSI under read actions to find testable
 * methods and to resolve the method or class at a given element. They also assemble the input
 * parameters for a run from the manager's original and in-memory state. Further checks report
 * whether a module can hold tests and whether a test file already exists for any library template.
 */
package ai.ixnevio.unit.plugin.util

import ai.ixnevio.common.HttpHeaderCreator
import ai.ixnevio.common.telemetry.service.TelemetryService
import ai.ixnevio.core.CoreFacadeFactory
import ai.ixnevio.core.common.util.TestClassUtil
import ai.ixnevio.core.extractor.input.parameter.MethodInputParameters
import ai.ixnevio.core.extractor.input.parameter.TestInputParameters
import ai.ixnevio.core.generator.template.UnitTestLibraryTemplate
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.error.launcher.DependenciesDownloadDialog
import ai.ixnevio.unit.plugin.error.launcher.InitializationError
import ai.ixnevio.unit.plugin.error.launcher.InitializationErrors
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.managers.TokenManager
import ai.ixnevio.unit.plugin.modules.ModuleInfo
import ai.ixnevio.unit.plugin.services.AuthenticationService
import ai.ixnevio.unit.plugin.ui.dialog.login.LoginDialog
import ai.ixnevio.unit.plugin.ui.utils.SignatureInfo
import ai.ixnevio.unit.plugin.ui.utils.SignatureUtil
import ai.ixnevio.unit.plugin.ui.utils.getSignatureInfoFromPsiMethod
import ai.ixnevio.unit.plugin.urls.IxnevioUrlsBundle

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil

/**
 * Returns true at once when the libraries are loaded; otherwise shows the download dialog and
 * checks again, so the result reflects the state after the dialog closes.
 */
fun checkOrDownloadZ3(project: Project): Boolean {
    if (!CoreFacadeFactory.getZ3ContextManagerFacade().isLibrariesLoaded()) {
        DependenciesDownloadDialog(project).show()
        return CoreFacadeFactory.getZ3ContextManagerFacade().isLibrariesLoaded()
    }
    return true
}

fun authenticateUser(): Boolean {
    val authenticationService = AuthenticationService.getInstance()
    // The listener copies the current user id into telemetry and the token into the shared HTTP
    // header creator whenever authentication happens.
    authenticationService.addAuthenticationListener {
        val tokenManager = TokenManager.getInstance()
        val userId = tokenManager.getUserId()
        TelemetryService.setUserIdForMessageProcessing(userId)
        HttpHeaderCreator.getInstance().setToken(tokenManager.token)
    }
    authenticationService.refreshAuthToken()
    if (!authenticationService.isAuthenticated()) {
        LoginDialog().show()
        // The token is refreshed again after the login dialog so that credentials entered there
        // count toward the returned result.
        authenticationService.refreshAuthToken()
        return authenticationService.isAuthenticated()
    }
    return true
}

fun extractSignatureOfTestableMethods(
    project: Project,
    sourceClass: String,
    excludedMethods: List<String>
): List<SignatureInfo> = ApplicationManager.getApplication().runReadAction(Computable {
    // An unknown class name yields an empty list. Exclusion matches by name only, so excluding a
    // name drops every overload with that name.
    JavaPsiFacade.getInstance(project).findClass(
        sourceClass,
        GlobalSearchScope.allScope(project)
    )?.methods?.filter { isMethodRequiresCallToAction(it) }?.filter { !excludedMethods.contains(it.name) }
        ?.map { getSignatureInfoFromPsiMethod(it) }
        ?: emptyList()
})

/**
 * Requires the manager to have original parameters and a class model, since both are
 * force-unwrapped.
 */
fun buildInputParameters(
    manager: TestGenerationManager,
    testableMethods: List<SignatureInfo>,
    referenceMethod: SignatureInfo? = null
): TestInputParameters {
    val currentInputParameters = manager.inputParameters().currentInMemory()
    val originalInputParameters = manager.inputParameters().original()!!
    val modelFingerprint = originalInputParameters.modelFingerprint
    // Originals are truncated first, and any in-memory edits are then merged on top, so user
    // changes take precedence over the stored originals.
    val truncatedOriginalInputParameters = TestInputParameters(
        modelFingerprint,
        originalInputParameters.methods.map { it.truncate() }
    )
    val referenceInputParameters = if (currentInputParameters != null) {
        truncatedOriginalInputParameters.merge(currentInputParameters)
    } else {
        truncatedOriginalInputParameters
    }
    var referenceMethods = referenceInputParameters.methods
    // Signatures that cannot be resolved against the class model are dropped. Reference methods
    // outside the resolved set are filtered out below.
    val signatureTestableMethods = testableMethods.mapNotNull {
        SignatureUtil.getMethodModelFromSignatureInfo(
            it,
            manager.classModel!!
        )
    }.map { it.info.signature }
    referenceMethods =
        referenceMethods.filter {
            signatureTestableMethods.contains(
                it.method.signature
            )
        }
    // With a reference method, the result keeps that method plus any other method that still has
    // at least one non-truncated path. For example, a method whose paths are all truncated is
    // dropped unless it is the reference.
    if (referenceMethod != null) {
        val referenceSignature =
            SignatureUtil.getMethodModelFromSignatureInfo(
                referenceMethod,
                manager.classModel!!
            )!!.info.signature
        referenceMethods =
            referenceMethods.filter {
                it.method.signature == referenceSignature ||
                        it.paths.any { path -> !path.isTruncated() }
            }
    }
    referenceMethods = referenceMethods.map { method ->
        MethodInputParameters(
            method.method,
            method.paths.mapNotNull { path ->
                if (path.isIgnoredBySystem()) {
                    null
                } else {
                    // A truncated path is replaced by a copy of its stored original, so solving
                    // cannot modify the original record.
                    val referencePath = if (path.isTruncated()) {
                        manager.inputParameters().getOriginalInputParameters(method, path)!!
                            .copy()
                    } else {
                        path
                    }
                    manager.solveInputParameters(method, referencePath, true)
                }
            }
        )
    }
    // The fingerprint is taken from the merged parameters, not from the originals.
    return TestInputParameters(referenceInputParameters.modelFingerprint, referenceMethods)
}

/**
 * Adds at most one error: a module that cannot have tests is reported before a missing test folder
 * is. Nothing is added when both checks pass.
 */
fun checkProjectIsAbleToHaveTests(moduleInfo: ModuleInfo, errors: InitializationErrors) {
    if (!moduleInfo.isAbleToHaveTests) {
        errors.add(
            InitializationError(
                IxnevioBundle.message("project_without_test_module"),
                IxnevioUrlsBundle.getDocLink("JETBRAINS_TEST_ROOT_DOC_LINK")
            )
        )
    } else if (moduleInfo.testFolder == null) {
        errors.add(
            InitializationError(
                IxnevioBundle.message("project_without_test_folder"),
                IxnevioUrlsBundle.getDocLink("JETBRAINS_TEST_ROOT_DOC_LINK")
            )
        )
    }
}

/**
 * Climbs from the element through its parents and stops at the first method found. If that method
 * is not eligible, the result is null, even when an outer method would be eligible. The result is
 * also null when there is no enclosing method.
 */
fun extractMethodFromElement(psiElement: PsiElement): PsiMethod? {
    var referenceElement: PsiElement? = psiElement
    var returnMethod: PsiMethod? = null
    while (referenceElement != null) {
        when (referenceElement) {
            is PsiMethod -> {
                if (isMethodEligibleToBeTested(referenceElement)) {
                    returnMethod = referenceElement
                }
                break
            }

            else -> {
                referenceElement = referenceElement.parent
            }
        }
    }
    return returnMethod
}

fun extractClassFromElement(psiElement: PsiElement): PsiClass {
    var psiClass = PsiTreeUtil.getParentOfType(psiElement, PsiClass::class.java)
    if (psiClass == null) {
        // Fall back to the top-level class named after the containing file
        val parentOfType =
            PsiTreeUtil.getParentOfType(psiElement, PsiFile::class.java)
        if (parentOfType != null) {
            // Only direct children of the file are searched. For example, in "Foo.java" the class
            // whose qualified name ends in "Foo" is chosen.
            psiClass =
                parentOfType.children.firstOrNull { child: PsiElement ->
                    child is PsiClass && child.qualifiedName?.split(
                        "."
                    )?.last() == parentOfType.name.removeSuffix(".java")
                } as PsiClass?
        }
    }
    // Throws when neither lookup finds a class.
    return psiClass!!
}

fun hasTestAlreadyGenerated(
    projectModules: ModuleInfo,
    referenceClass: PsiClass,
): Boolean {
    // Without a test folder, nothing can exist, so the answer is false.
    if (projectModules.testFolder == null) return false
    val allOptions = UnitTestLibraryTemplate.entries.toTypedArray()
    val packageName = ApplicationManager.getApplication().runReadAction(
        Computable {
            (referenceClass.containingFile as PsiJavaFile).packageName
        }
    )
    val referenceClassName = ApplicationManager.getApplication().runReadAction(
        Computable {
            referenceClass.name!!
        }
    )
    val s = VfsUtilCore.urlToPath(projectModules.testFolder)
    // The test folder URL is turned into a file path, and the package becomes subfolders. For
    // example, "com.acme" becomes "<test folder>/com/acme".
    val directory = s + "/" + packageName.replace(".", "/")
    // True if a test file exists for any template option.
    return allOptions.any {
        TestClassUtil.getTestFile(
            referenceClassName,
            directory,
            it
        ).exists()
    }
}
