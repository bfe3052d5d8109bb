/*
 * Integration-test action that takes its class from the event's editor context instead of a
 * constructor argument.
 */
package ai.ixnevio.unit.plugin.actions

import ai.ixnevio.core.enums.TestType
import ai.ixnevio.unit.plugin.ui.utils.getPsiClassForEvent
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent

class GenerateIntegrationTestsForAllMethodsFromCursorAction :
    GenerateTestForAllMethodsAction("Generate Integration Test For All Methods", TestType.INTEGRATION_TEST) {
    override fun customActionPerformed(e: AnActionEvent) {
        val psiClass = getPsiClassForEvent(e)
        // Runs before the target is built; throws if the class has no qualified name.
        super.referenceClassName = psiClass.qualifiedName!!
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
