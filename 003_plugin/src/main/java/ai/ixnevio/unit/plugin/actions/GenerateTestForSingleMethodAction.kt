/*
 * Single-method action with an empty hook, so subclasses must preset both the class and method
 * names.
 */
package ai.ixnevio.unit.plugin.actions

import ai.ixnevio.core.enums.TestType
import com.intellij.openapi.actionSystem.AnActionEvent

open class GenerateTestForSingleMethodAction(message: String, testType: TestType) :
    GenerateTestAction(message, testType) {
    override fun customActionPerformed(e: AnActionEvent) {
    }
}
