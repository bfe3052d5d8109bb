/*
 * Minimal dialog on the shared footer; its center shows a single label, and current() returns
 * itself, so Close shuts this dialog.
 */
package ai.ixnevio.unit.plugin.ui.dialog

import com.intellij.openapi.ui.DialogWrapper

import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class BatchSelectModuleDialog : BaseDialog() {
    override fun current(): DialogWrapper {
        return this
    }

    override fun createCenterPanel(): JComponent {
        val panel = JPanel();
        val label = JLabel("My label")
        panel.add(label)
        return panel;
    }
}
