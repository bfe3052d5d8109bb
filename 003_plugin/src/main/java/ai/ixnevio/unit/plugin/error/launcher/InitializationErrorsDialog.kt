/*
 * Shows the collected errors in an error dialog whose single Close button runs the callback and
 * then closes with exit code 0.
 */
package ai.ixnevio.unit.plugin.error.launcher

import ai.ixnevio.unit.plugin.IxnevioBundle

import com.intellij.openapi.project.Project

import java.awt.event.ActionEvent

import javax.swing.Action

class InitializationErrorsDialog(
    project: Project,
    private val errors: InitializationErrors,
    internal val callback: Runnable) : BaseInitializationErrorDialog(project) {
    init {
        title = IxnevioBundle.message("setup_issues_error")
        init()
    }

    /**
     * The getter rebuilds the HTML on every read, so it reflects the errors at the time init()
     * runs.
     */
    override val message: String
        get() = errors.toHtmlString()

    /**
     * Overriding createActions replaces the default OK/Cancel buttons, so Close is the only
     * action.
     */
    override fun createActions(): Array<Action> {
        return arrayOf(object : DialogWrapperAction("Close") {
            override fun doAction(e: ActionEvent?) {
                callback.run()
                close(0)
            }
        })
    }
}
