/*
 * Builds a run content descriptor that does not activate or reuse activation of a tool window when
 * it is added. Its content tool window id is set to null.
 */
package ai.ixnevio.unit.plugin.test.generated

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.actionSystem.AnAction
import javax.swing.Icon
import javax.swing.JComponent

class IxnevioRunContentDescriptor(executionConsole: ExecutionConsole, processHandler: ProcessHandler?,
                                  component: JComponent, displayName: String, icon: Icon?,
                                  restartActions: Array<AnAction>)
    : RunContentDescriptor(executionConsole, processHandler, component, displayName, icon, null, restartActions) {
    init {
        setActivateToolWindowWhenAdded(false)
        setReuseToolWindowActivation(false)

        setContentToolWindowId(null)
    }
}
