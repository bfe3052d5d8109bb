/*
 * Launches Ixnevio for a method fixed when the action is created, given as a class name plus a
 * signature string. When triggered, it captures project, editor and file, waits for smart mode,
 * then looks the class up through JavaPsiFacade. It picks the first method whose SignatureUtil
 * signature equals the stored string and passes it to IxnevioAILauncher. When nothing matches, it
 * shows an error dialog and logs a warning.
 */
package ai.ixnevio.unit.plugin.actions

import ai.ixnevio.unit.plugin.launcher.IxnevioAILauncher
import ai.ixnevio.unit.plugin.telemetric.IxnevioPluginTelemetry
import ai.ixnevio.unit.plugin.ui.utils.SignatureUtil

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.ui.Messages
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.GlobalSearchScope

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * referenceMethodName is compared with SignatureUtil.generateSignatureFromPsiMethod output, so it
 * must hold a full signature, not a bare method name.
 */
class LaunchIxnevioAIFromMethodAction(
    private val referenceClassName: String,
    private val referenceMethodName: String
) : AnAction("Launch Ixnevio AI") {
    private val log: Logger = LoggerFactory.getLogger(LaunchIxnevioAIFromMethodAction::class.java)
    override fun actionPerformed(e: AnActionEvent) {
        val project = e.getData(CommonDataKeys.PROJECT)!!
        val editor = e.getData(CommonDataKeys.EDITOR)!!
        val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE)!!
        DumbService.getInstance(project).smartInvokeLater {
            IxnevioPluginTelemetry.pluginLaunchedFromMethod()
            // Look up the reference class and method by name
            val referenceClass = JavaPsiFacade.getInstance(project).findClass(referenceClassName, GlobalSearchScope.allScope(project))
            val referenceMethod = ApplicationManager.getApplication().runReadAction<PsiMethod?> { findReferenceMethod(referenceClass) }
            // One message covers both a missing class and a missing signature match.
            if (referenceMethod == null) {
                val message = "The selected method has been renamed or removed."
                Messages.showErrorDialog(
                    message + " Please reload the file and try again.",
                    "Launch Error"
                )
                log.warn("$message ($referenceMethodName)")
                return@smartInvokeLater
            }
            val methodName =ApplicationManager.getApplication().runReadAction<String> { referenceMethod.name }
            log.info("Launching ixnevio from method $methodName")
            val launcher = IxnevioAILauncher()
            val document = editor.document
            launcher.launch(project, virtualFile, document, referenceMethod)
        }
    }
    override fun getActionUpdateThread(): ActionUpdateThread {
            return ActionUpdateThread.BGT
    }
    /**
     * Returns the first method whose generated signature matches; a null class or no match gives
     * null.
     */
    private fun findReferenceMethod(referenceClass: PsiClass?): PsiMethod? {
        return referenceClass?.methods?.firstOrNull {
            SignatureUtil.generateSignatureFromPsiMethod(it) == referenceMethodName
        }
    }
}
