/*
 * Puts gutter markers on class and method name identifiers, each opening a popup of test
 * generation and launch actions. The IDE passes a file's elements to collectSlowLineMarkers, and
 * each candidate identifier goes through createIxnevioLineMarker. That method drops disposed
 * projects, files without a backing file, generated code, untestable classes, non-source files and
 * classes failing the visibility check. It then finds the test module, picks an icon by whether
 * tests already exist, and builds actions with getActions.
 */
package ai.ixnevio.unit.plugin.ui.marker

import ai.ixnevio.unit.plugin.actions.GenerateIntegrationTestForAllMethodsAction
import ai.ixnevio.unit.plugin.actions.GenerateIntegrationTestForSingleMethodAction
import ai.ixnevio.unit.plugin.actions.GenerateUnitTestForAllMethodAction
import ai.ixnevio.unit.plugin.actions.GenerateUnitTestForSingleMethodAction
import ai.ixnevio.unit.plugin.actions.LaunchIxnevioAIFromClassAction
import ai.ixnevio.unit.plugin.actions.LaunchIxnevioAIFromMethodAction
import ai.ixnevio.unit.plugin.modules.ModuleInfo
import ai.ixnevio.unit.plugin.modules.ModulesUtil
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import ai.ixnevio.unit.plugin.ui.utils.SignatureUtil
import ai.ixnevio.unit.plugin.util.hasPublicProtectedOrClassVisibilityMethods
import ai.ixnevio.unit.plugin.util.hasTestAlreadyGenerated
import ai.ixnevio.unit.plugin.util.isClassRequiresCallToAction
import ai.ixnevio.unit.plugin.util.isControllerClass
import ai.ixnevio.unit.plugin.util.isMethodRequiresCallToAction
import ai.ixnevio.unit.plugin.util.isProjectSourceFile
import ai.ixnevio.unit.plugin.util.isRESTAPIEndPoint
import ai.ixnevio.unit.plugin.util.isTestableClass

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.roots.JavaProjectRootsUtil
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiIdentifier
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PsiUtil

import javax.swing.Icon

class LaunchIxnevioUILineMarker : LineMarkerProvider {

    /**
     * No markers come from this pass; all are built in collectSlowLineMarkers.
     */
    override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
        return null
    }

    override fun collectSlowLineMarkers(elements: List<PsiElement?>,
                                        result: MutableCollection<in LineMarkerInfo<*>>) {
        // Only identifiers whose parent is a method or class pass here. elementCandidateToBeTested
        // then narrows them further, and mapNotNull drops elements that yield no marker.
        val createdMarkers = elements.filterNotNull()
                .filter {
                    val parent = it.parent
                    (it is PsiIdentifier) && (parent is PsiMethod || parent is PsiClass)
                }
                .mapNotNull { createIxnevioLineMarker(it) }
        result.addAll(createdMarkers)
    }

    /**
     * Returns a marker, or null at the first failed check. An IndexNotReadyException during
     * indexing also yields null instead of breaking the whole pass.
     */
    private fun createIxnevioLineMarker(element: PsiElement): IxnevioLineMarkerInfo? {
        val parent = element.parent ?: return null
        val project = element.project

        // A disposed project's PSI must not be queried.
        if (project.isDisposed) {
            return null
        }
        try {
            if (!elementCandidateToBeTested(element)) {
                return null
            }
            // In-memory or deleted files have no existing virtual file, so they get no marker.
            val virtualFile = element.containingFile.virtualFile
            return if (virtualFile != null && virtualFile.exists()) {
                // Checks run against the top-level class, so a nested class's methods are judged
                // by their outer class.
                val psiClass: PsiClass = PsiUtil.getTopLevelClass(element) ?: return null
                if (JavaProjectRootsUtil.isInGeneratedCode(virtualFile, project)) {
                    // generated code gets no marker
                    return null
                }
                when {
                    // only testable classes get a marker
                    !isTestableClass(psiClass) -> return null
                    // we are generating tests only for the classes which are part of the source code
                    !isProjectSourceFile(project, virtualFile) -> return null
                    // private methods are not tested, so a class without other methods needs no tests
                    !hasPublicProtectedOrClassVisibilityMethods(psiClass) -> return null
                    else -> {
                        val classVirtualFile = psiClass.containingFile.virtualFile
                        // Tests belong in the test module found for the class's file. Without one,
                        // there is nowhere to generate them, so no marker is made.
                        val testModuleInfo: ModuleInfo? = ModulesUtil.getTestModuleForFile(project, classVirtualFile!!)
                        if (testModuleInfo == null) {
                            // cannot find the test module where the tests should be generated into
                            null
                        } else {
                            val parentMethod = parent as? PsiMethod
                            val icon = getIcon(testModuleInfo, psiClass)
                            // Both names are read inside read actions. The class name also becomes
                            // the marker's tooltip and accessible name.
                            val referenceClassName = ApplicationManager.getApplication()
                                    .runReadAction(Computable { psiClass.qualifiedName!! })
                            // This is null for a class-name marker, which makes getActions offer
                            // class-level actions only.
                            val referenceMethodName = parentMethod?.let {
                                ApplicationManager.getApplication().runReadAction(
                                        Computable { SignatureUtil.generateSignatureFromPsiMethod(it) })
                            }
                            val isControllerClass = isControllerClass(psiClass)
                            // Only method markers can be REST endpoints; class markers pass false.
                            val isRESTEndpoint = if (parentMethod != null) isRESTAPIEndPoint(parentMethod) else false
                            val actions: List<AnAction> = getActions(referenceClassName, referenceMethodName,
                                    isControllerClass, isRESTEndpoint)
                            val actionGroup = DefaultActionGroup()
                            actionGroup.addAll(actions)
                            IxnevioLineMarkerInfo(element, icon, actionGroup, referenceClassName)
                        }
                    }
                }
            } else {
                null
            }
        } catch (e: IndexNotReadyException) {
            return null
        }
    }

    /**
     * Builds the popup actions in display order, always ending with the all-methods unit test
     * action. For a REST endpoint method in a controller, the order is single-method integration
     * test, single-method unit test, all-methods integration test, all-methods unit test. A
     * non-controller class marker gets launch-from-class, then all-methods unit test.
     */
    private fun getActions(referenceClassName: String, referenceMethodName: String?,
                           isControllerClass: Boolean, isRESTEndpoint: Boolean): List<AnAction> {
        val actionList = ArrayList<AnAction>()
        if (isControllerClass) {
            // A controller class marker has no method name, so only the two all-methods actions
            // remain.
            referenceMethodName?.let {
                if (isRESTEndpoint) {
                    actionList.add(GenerateIntegrationTestForSingleMethodAction(referenceClassName,
                            referenceMethodName))
                }
                actionList.add(GenerateUnitTestForSingleMethodAction(referenceClassName,
                        referenceMethodName))
            }
            actionList.add(GenerateIntegrationTestForAllMethodsAction(referenceClassName))
        } else {
            // A non-controller method gets launch-from-method before its single-method unit test.
            if (referenceMethodName != null) {
                actionList.add(LaunchIxnevioAIFromMethodAction(referenceClassName,
                        referenceMethodName))
                actionList.add(GenerateUnitTestForSingleMethodAction(referenceClassName,
                        referenceMethodName))
            } else {
                actionList.add(LaunchIxnevioAIFromClassAction(referenceClassName))
            }
        }
        actionList.add(GenerateUnitTestForAllMethodAction(referenceClassName))
        return actionList
    }

    private fun getIcon(projectModules: ModuleInfo, referenceClass: PsiClass): Icon {
        // The icon shows whether the test module already has tests for this class.
        return if (hasTestAlreadyGenerated(projectModules, referenceClass)) {
            IxnevioIcons.ixnevioGeneratedTest()
        } else IxnevioIcons.ixnevioDefault16()
    }

    private fun elementCandidateToBeTested(element: PsiElement): Boolean {
        val parent = element.parent
        // A class qualifies when isClassRequiresCallToAction accepts it. A method qualifies only
        // through its own name identifier and only when isMethodRequiresCallToAction accepts it.
        // Because && binds tighter than ||, the two cases are checked separately.
        return parent is PsiClass && isClassRequiresCallToAction(parent) || element is PsiIdentifier && parent is PsiMethod && parent.nameIdentifier == element && isMethodRequiresCallToAction(parent)
    }
}
