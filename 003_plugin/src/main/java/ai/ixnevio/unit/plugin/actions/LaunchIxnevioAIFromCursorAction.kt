/*
 * Starts Ixnevio from the caret position in a Java file. A non-Java file is rejected with an error
 * dialog. Otherwise the work is deferred through smartInvokeLater until indexing ends. It then
 * resolves the class and method at the caret and hands the project, file, editor document and
 * method to IxnevioAILauncher. Each point where resolution fails shows a dialog and stops the
 * launch.
 */
package ai.ixnevio.unit.plugin.actions

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.launcher.IxnevioAILauncher
import ai.ixnevio.unit.plugin.telemetric.IxnevioPluginTelemetry
import ai.ixnevio.unit.plugin.util.extractClassFromElement
import ai.ixnevio.unit.plugin.util.extractMethodFromElement
import ai.ixnevio.unit.plugin.util.isMethodEligibleToBeTested

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtil

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Context-menu action that starts Ixnevio for the method under the caret, or for the first
 * testable method of the enclosing class when the caret is not inside a method.
 */
class LaunchIxnevioAIFromCursorAction : AnAction(IxnevioBundle.message("launch_ixnevio")), DumbAware {

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.getData(CommonDataKeys.PROJECT)!!
        val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE)!!
        val psiFile = PsiManager.getInstance(project).findFile(virtualFile)
        if (psiFile !is PsiJavaFile) {
            Messages.showErrorDialog(IxnevioBundle.message("ixnevio_java_file_support"), IxnevioBundle.message("ixnevio_ui_dialog_title"))
            return
        }
        // Editor and caret are read from the event only inside this deferred block, after indexing
        // has finished.
        DumbService.getInstance(project).smartInvokeLater {

            // Telemetry is recorded before any checks, so failed launches are counted too.
            IxnevioPluginTelemetry.pluginLaunchedFromCursor()

            val editor = e.getData(CommonDataKeys.EDITOR)!!
            val caret = e.getData(CommonDataKeys.CARET)!!
            val file = PsiUtil.getPsiFile(project, virtualFile)
            // findElementAt returns null when no PSI element lies at the offset, which leads to
            // the file-level fallback below.
            val element = file.findElementAt(caret.offset)

            // Check if the cursor is pointing to a class or a method
            var referenceMethod: PsiMethod? = null
            val referenceClass: PsiClass? = if (element != null) {
                ApplicationManager.getApplication().runReadAction<PsiClass?> {
                    extractClassFromElement(element)
                }.also {
                    // The method comes from the same element and stays null when the caret is
                    // inside the class but outside a method.
                    referenceMethod = extractMethodFromElement(element)
                }
            } else {
                // With no element, the first PsiClass that is a direct child of the file is used,
                // and no method is preset.
                PsiTreeUtil.getChildOfType(file, PsiClass::class.java)
            }
            if (referenceClass == null) {
                Messages.showErrorDialog(IxnevioBundle.message("class_not_found"), IxnevioBundle.message("ixnevio_ui_dialog_title"))
                return@smartInvokeLater
            }
            // When no method was resolved, the first method in the class's methods array that
            // passes isMethodEligibleToBeTested is used instead.
            if (referenceMethod == null) {
                val testableMethod =
                    ApplicationManager.getApplication().runReadAction<PsiMethod?> {
                        referenceClass.methods.firstOrNull { method -> isMethodEligibleToBeTested(method) }
                    }
                if (testableMethod == null) {
                    Messages.showErrorDialog(IxnevioBundle.message("class_without_testable_methods"), IxnevioBundle.message("ixnevio_ui_dialog_title"))
                    return@smartInvokeLater
                }
                referenceMethod = testableMethod
            }
            // The name is read under a read action and is used only for the log line.
            val methodName = ApplicationManager.getApplication().runReadAction<String?> { referenceMethod?.name }
            log.info("Launching ixnevio for method $methodName from cursor")
            val launcher = IxnevioAILauncher()
            val document = editor.document
            // The non-null assertion holds because every path that leaves referenceMethod null has
            // already returned.
            launcher.launch(project, virtualFile, document, referenceMethod!!)
        }
    }
    /**
     * BGT lets the platform call this action's update off the UI thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
    private val log: Logger = LoggerFactory.getLogger(LaunchIxnevioAIFromCursorAction::class.java)
}
