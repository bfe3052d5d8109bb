/*
 * Shows a GenerationError's stack trace in a disabled stack trace editor, under a label that
 * repeats the title built from the error's class name and message.
 */
package ai.ixnevio.unit.plugin.ui.dialog

import ai.ixnevio.unit.plugin.actions.GenerationError
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.unscramble.AnalyzeStacktraceUtil
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class StackTraceDialog(private val project: Project, private val error: GenerationError) : DialogWrapper(true) {

    init {
        title = "Stacktrace for error ${error.className} - ${error.message}"
        init()
    }

    override fun createCenterPanel(): JComponent {
        val panel = JPanel(BorderLayout())

        panel.add(JLabel(title), BorderLayout.NORTH)

        // The editor panel is tied to the dialog's disposable, so it is released along with the
        // dialog. A null stack leaves it empty.
        val myEditorPanel = AnalyzeStacktraceUtil.createEditorPanel(project, myDisposable)
        if(error.stack != null) {
            myEditorPanel.setText(error.stack!!)
        }
        myEditorPanel.isEnabled = false

        panel.add(myEditorPanel, BorderLayout.CENTER)

        val dimension = Dimension(500, 270)
        panel.minimumSize = dimension
        panel.size = dimension
        panel.preferredSize = dimension

        return panel
    }


}
