/*
 * Starts Ixnevio AI for a class chosen by name rather than by the caret. Once indexing is finished
 * it records telemetry and finds the class in the project and its libraries. It then picks the
 * first method that passes the eligibility check and hands that method, with the current editor
 * document and file, to the launcher. A missing class or a class with no eligible method ends with
 * an error dialog instead.
 */
package ai.ixnevio.unit.plugin.actions

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.launcher.IxnevioAILauncher
import ai.ixnevio.unit.plugin.telemetric.IxnevioPluginTelemetry
import ai.ixnevio.unit.plugin.util.isMethodEligibleToBeTested
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Computable
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope
import org.slf4j.LoggerFactory

class LaunchIxnevioAIFromClassAction(private val referenceClassName: String) : AnAction("Launch Ixnevio AI") {

    private val log = LoggerFactory.getLogger(LaunchIxnevioAIFromClassAction::class.java)

    override fun actionPerformed(e: AnActionEvent) {
        // The event must carry a project, an editor and a file; any missing one throws before
        // anything is scheduled.
        val project = e.getData(CommonDataKeys.PROJECT)!!
        val editor = e.getData(CommonDataKeys.EDITOR)!!
        val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE)!!
        // smartInvokeLater defers the body to the UI thread until indexing is done, since the
        // class lookup needs the index.
        DumbService.getInstance(project).smartInvokeLater {
            IxnevioPluginTelemetry.pluginLaunchedFromMethod()
            val referenceClass = JavaPsiFacade.getInstance(project).findClass(
                referenceClassName,
                GlobalSearchScope.allScope(project)
            )

            if (referenceClass == null) {
                Messages.showErrorDialog(
                    IxnevioBundle.message("class_does_not_exists"),
                    IxnevioBundle.message("ixnevio_ai")
                )
                return@smartInvokeLater
            }
            // Only the first eligible method is launched.
            val referenceMethod = referenceClass.methods.find { isMethodEligibleToBeTested(it) }

            if (referenceMethod == null) {
                Messages.showErrorDialog(
                    IxnevioBundle.message("class_does_not_have_testable_methods"),
                    IxnevioBundle.message("ixnevio_ai")
                )
                return@smartInvokeLater
            }

            val methodName = ApplicationManager.getApplication().runReadAction(Computable { referenceMethod.name })

            log.info("Launching ixnevio from class for method $methodName")

            val launcher = IxnevioAILauncher()
            val document = editor.document
            launcher.launch(project, virtualFile, document, referenceMethod)
        }
    }

    /**
     * Update checks run off the UI thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

}
