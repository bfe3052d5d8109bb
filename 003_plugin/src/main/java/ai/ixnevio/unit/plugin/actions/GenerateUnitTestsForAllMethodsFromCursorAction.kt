/*
 * Unit-test action that targets the class found from the event's editor context when the action
 * runs.
 */
package ai.ixnevio.unit.plugin.actions

import ai.ixnevio.core.enums.TestType
import ai.ixnevio.unit.plugin.ui.utils.getPsiClassForEvent
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Computable

class GenerateUnitTestsForAllMethodsFromCursorAction :
    GenerateTestForAllMethodsAction("Generate Unit Test For All Methods", TestType.UNIT_TEST) {
    override fun customActionPerformed(e: AnActionEvent) {
        // PSI is read inside a read action; the non-null assertion throws for classes without a
        // qualified name, such as anonymous ones.
        val qualifiedName = ApplicationManager.getApplication().runReadAction(Computable { getPsiClassForEvent(e).qualifiedName!! })
        super.referenceClassName = qualifiedName
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
