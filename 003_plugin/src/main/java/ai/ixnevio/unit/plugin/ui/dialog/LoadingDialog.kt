/*
 * Shows a loading dialog with a logo, then a status label below either a timed progress bar or an
 * animated spinner. The constructor builds the UI through init() and wires the Cancel button to
 * close the dialog with exit code 1. It also starts a thread that runs the progress bar when one
 * exists. When the window closes with that code, every listener added through addCancelListener is
 * notified, so listeners must be added before the close to be called. The OK and cancel actions
 * first tell the progress bar to complete and stop, then close as usual.
 */
package ai.ixnevio.unit.plugin.ui.dialog

import ai.ixnevio.unit.plugin.ui.component.label.SPLabel
import ai.ixnevio.unit.plugin.ui.component.progressBar.ProgressBar
import ai.ixnevio.unit.plugin.ui.dialog.listener.CancelListener
import ai.ixnevio.unit.plugin.ui.icons.IxnevioAnimatedIcons
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import org.slf4j.LoggerFactory
import java.awt.Dimension
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class LoadingDialog(
    private var timer: Int = 0,
    private var steps: Int = 0,
    dialogTitle: String = ""
) : DialogWrapper(false) {

    /**
     * Inside the anonymous WindowAdapter below, this refers to the adapter, so the dialog is
     * reached through this field.
     */
    private val current = this
    // The progress bar is only built when both timer and steps are positive. It is built before
    // the thread below, which runs it, and before init() builds the centre panel that shows it.
    internal var progressBar: ProgressBar? = if (timer > 0 && steps > 0) createProgressBar() else null
    internal val spinner = JLabel(IxnevioAnimatedIcons.LOADING)
    internal var textStatus: SPLabel = SPLabel("")
    private val cancelButton = JButton("Cancel")
    /**
     * The progress bar serves as the thread's Runnable. When there is no bar, the target is null,
     * but the thread is started only under the same condition that built the bar.
     */
    private val progressBarThread = Thread(progressBar as Runnable?)
    private val log = LoggerFactory.getLogger(LoadingDialog::class.java)
    private val cancelListeners: MutableList<CancelListener> = mutableListOf()

    init {
        // init() calls createCenterPanel, which reads progressBar, spinner and textStatus, so
        // those fields must be initialised above this block.
        init()
        title = dialogTitle
        cancelButton.addActionListener {
            current.close(1)
        }
        window.addWindowListener(object : WindowAdapter() {
            override fun windowClosed(e: WindowEvent?) {
                // exit code 1 is set by the cancel button
                if (current.exitCode == 1) {
                    log.info("Loading dialog cancelled")
                    cancelListeners.forEach { listener ->
                        listener.onCancel()
                    }
                }
            }
        })
        if (timer > 0 && steps > 0) {
            runProgressBar()
        }
    }

    override fun createCenterPanel(): JComponent {
        val panel = panel {
            row { icon(IxnevioIcons.ixnevioBigDefaultWithDescription()).align(AlignX.CENTER) }.bottomGap(BottomGap.MEDIUM)
            row { cell(progressBar ?: spinner).align(AlignX.CENTER) }
            row { cell(textStatus).align(AlignX.CENTER) }
        }
        panel.border = BorderFactory.createEmptyBorder(20, 20, 20, 20)
        val dimension = Dimension(300, 180)
        panel.size = dimension
        panel.preferredSize = dimension
        panel.maximumSize = dimension
        panel.minimumSize = dimension
        return panel
    }

    /**
     * The default buttons passed in are ignored, and the Cancel button is the only one shown.
     */
    override fun createButtonsPanel(buttons: List<JButton>): JPanel {
        val panel = JPanel()
        panel.add(cancelButton)

        return panel
    }

    override fun doOKAction() {
        completeProgressAndStop()
        super.doOKAction()
    }

    /**
     * Made public so code outside the dialog can cancel it, stopping the progress bar first.
     */
    public override fun doCancelAction() {
        completeProgressAndStop()
        super.doCancelAction()
    }

    private fun runProgressBar() {
        progressBarThread.start()
    }

    /**
     * Does nothing when the spinner is shown instead of a bar.
     */
    private fun completeProgressAndStop() {
        progressBar?.let {
            it.completeProgressAndStop()
        }
    }

    /**
     * The bar's range is 0 to 100, and timer and steps go unchanged to the ProgressBar
     * constructor.
     */
    private fun createProgressBar(): ProgressBar {
        val progress = ProgressBar(timer, steps)
        progress.setMaximum(100)
        progress.setMinimum(0)
        progress.preferredSize = Dimension(250, 4)
        return progress
    }

    fun addCancelListener(cancelListener: CancelListener) {
        cancelListeners.add(cancelListener)
    }
}
