/*
 * Base for error dialogs: subclasses supply only the HTML message, which is read when init()
 * builds the center panel, so it must be ready by then.
 */
package ai.ixnevio.unit.plugin.error.launcher

import ai.ixnevio.unit.plugin.error.createErrorPanel

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper

import javax.swing.JComponent

abstract class BaseInitializationErrorDialog (project: Project) : DialogWrapper(project, false, true) {
    abstract val message: String

    override fun createCenterPanel(): JComponent? {
        return createErrorPanel(message)
    }
}
