/*
 * All-methods action with an empty hook; subclasses preset referenceClassName or override the hook
 * to set it.
 */
package ai.ixnevio.unit.plugin.actions

import ai.ixnevio.core.enums.TestType
import com.intellij.openapi.actionSystem.AnActionEvent

open class GenerateTestForAllMethodsAction(message: String, testType: TestType) :
    GenerateTestAction(message, testType) {
    override fun customActionPerformed(e: AnActionEvent) {

    }
}
