/*
 * Builds the editor context menu for Java files and decides when it is shown. While indexes are
 * ready, getChildren checks the class at the caret with isControllerClass. A controller gets the
 * integration-test action, and any other class gets the launch-from-cursor action. The
 * unit-test-for-all-methods action is always added after it. Separately, update shows the group
 * only for a Java file with a project. It enables the group only when that file's default class is
 * testable, belongs to the project sources and has an eligible method.
 */
package ai.ixnevio.unit.plugin.actions

import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import ai.ixnevio.unit.plugin.ui.utils.getDefaultPsiClassForVirtualFile
import ai.ixnevio.unit.plugin.util.extractClassFromElement
import ai.ixnevio.unit.plugin.util.isControllerClass
import ai.ixnevio.unit.plugin.util.isMethodEligibleToBeTested
import ai.ixnevio.unit.plugin.util.isProjectSourceFile
import ai.ixnevio.unit.plugin.util.isTestableClass

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiUtil

class IxnevioEditorActionsGroup : DefaultActionGroup() {
    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
        val actionArray = ArrayList<AnAction>()
        // In dumb mode the group returns no children, because the PSI lookups below depend on the
        // indexes.
        if (!ActionUtil.isDumbMode(e?.project)) {
            // A null event makes isController false; otherwise the let block's Boolean is compared
            // with true on the closing line.
            val isController = e != null && e.getData(CommonDataKeys.PROJECT)!!.let { project ->
                val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE)!!
                val caret = e.getData(CommonDataKeys.CARET)
                val file = PsiUtil.getPsiFile(project, virtualFile)
                // Without a caret the element stays null, so psiClass is null and the
                // non-controller launch action is chosen.
                val element = if (caret != null) file.findElementAt(caret.offset) else null
                val psiClass: PsiClass? = element?.let {
                    // extractClassFromElement walks the PSI tree, so it runs inside a read action.
                    ApplicationManager.getApplication().runReadAction<PsiClass?> {
                        extractClassFromElement(element)
                    }
                }
                psiClass != null && isControllerClass(psiClass)
            } == true

            // Exactly one of the two launch actions is added, so outside dumb mode the group
            // always has two children.
            if (isController) actionArray.add(GenerateIntegrationTestsForAllMethodsFromCursorAction()) else actionArray.add(LaunchIxnevioAIFromCursorAction())
            actionArray.add(GenerateUnitTestsForAllMethodsFromCursorAction())
        }
        return actionArray.toTypedArray()
    }

    override fun update(e: AnActionEvent) {
        try {
            val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE)
            val project = e.getData(CommonDataKeys.PROJECT)
            if (project != null && virtualFile != null) {
                val psiFile = PsiManager.getInstance(project).findFile(virtualFile)
                // Non-Java files hide the group entirely rather than showing it disabled.
                if (psiFile !is PsiJavaFile) {
                    e.presentation.isVisible = false
                    return
                }
                val referenceClass = getDefaultPsiClassForVirtualFile(project, virtualFile)
                // With no default class, isTestable is false; otherwise the class must pass
                // isTestableClass and the file must be a project source file.
                val isTestable = referenceClass?.let { isTestableClass(it) && isProjectSourceFile(project, virtualFile) } ?: false
                val hasTestableMethod = referenceClass?.methods?.any { isMethodEligibleToBeTested(it) } == true
                e.presentation.isVisible = true
                // For example, a testable class whose methods all fail isMethodEligibleToBeTested
                // is shown greyed out, not hidden.
                e.presentation.isEnabled = isTestable && hasTestableMethod
                e.presentation.icon = IxnevioIcons.ixnevioDefault13()
            } else {
                e.presentation.isVisible = false
            }
        } catch (ex: ProcessCanceledException) {
            // Cancellation or unavailable indexes during an update hide the group instead of
            // letting the exception escape.
            e.presentation.isVisible = false
        } catch (ex: IndexNotReadyException) {
            e.presentation.isVisible = false
        }
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
