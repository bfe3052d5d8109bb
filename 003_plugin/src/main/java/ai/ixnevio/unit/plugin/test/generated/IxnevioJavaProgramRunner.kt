/*
 * Runs a JUnit profile while keeping a handle that can stop it later. doExecute starts the run
 * through the default runner. It then stores an IxnevioRunContentDescriptor built from the
 * returned descriptor's console, process handler, component, name, icon and restart actions. The
 * caller still receives the original descriptor.
 */
package ai.ixnevio.unit.plugin.test.generated

import com.intellij.execution.KillableProcess
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.impl.DefaultJavaProgramRunner
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor

class IxnevioJavaProgramRunner : DefaultJavaProgramRunner() {

    /**
     * Null until doExecute has run once. Each later run replaces it, so cancel only reaches the
     * latest process.
     */
    private var currentDescriptor: RunContentDescriptor? = null

    override fun doExecute(state: RunProfileState, env: ExecutionEnvironment): RunContentDescriptor {
        val localDescriptor = super.doExecute(state, env)
        val executionConsole = localDescriptor.executionConsole
        val processHandler = localDescriptor.processHandler
        val component = localDescriptor.component
        val displayName = localDescriptor.displayName
        val icon = localDescriptor.icon
        val restartActions = localDescriptor.restartActions
        // The copy holds the same processHandler reference, so cancel stops the process the
        // returned descriptor shows.
        currentDescriptor = IxnevioRunContentDescriptor(executionConsole, processHandler, component, displayName, icon, restartActions)
        return localDescriptor
    }

    /**
     * Does nothing if no run has started or the run has no handler.
     */
    fun cancel() {
        val descriptor = currentDescriptor
        if (descriptor != null) {
            val processHandler = descriptor.processHandler
            if (processHandler != null) {
                val isKillableProcess = processHandler is KillableProcess
                val isProcessRunning = !processHandler.isProcessTerminated
                // A kill is tried only when the handler is a KillableProcess, has not terminated
                // and reports canKillProcess.
                if (isKillableProcess && isProcessRunning) {
                    val process = descriptor.processHandler as KillableProcess
                    if (process.canKillProcess()) {
                        process.killProcess()
                    }
                }
            }
        }
    }
}
