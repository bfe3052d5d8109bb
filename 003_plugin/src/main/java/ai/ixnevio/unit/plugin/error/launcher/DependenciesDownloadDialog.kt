/*
 * Shows a dialog while the dependency download runs, then closes itself on success or switches to
 * an error state where the user can retry. The constructor starts a download before init(), so
 * createCenterPanel can use the service's isDownloading flag to choose between the in-progress
 * layout and the error layout. Listener callbacks may arrive off the event thread, so each one
 * posts its Swing updates through EventQueue.invokeLater. The Retry button and the listener share
 * the icon label, the spinner, the Retry button and the message pane, and toggle them between the
 * two states.
 */
package ai.ixnevio.unit.plugin.error.launcher

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.listeners.DownloadDependenciesListener
import ai.ixnevio.unit.plugin.services.DownloadDependenciesService
import ai.ixnevio.unit.plugin.ui.icons.IxnevioAnimatedIcons

import com.intellij.icons.AllIcons
import com.intellij.notification.impl.ui.NotificationsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper

import java.awt.BorderLayout
import java.awt.EventQueue

import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel

class DependenciesDownloadDialog(project: Project) : DialogWrapper(false) {
    /**
     * createCenterPanel replaces this pane, so assignMessage always writes to the pane that is
     * actually shown.
     */
    private var messagePane: JEditorPane = JEditorPane()
    private val service = DownloadDependenciesService.getInstance(project)
    /**
     * Inside the anonymous listener `this` means the listener, so this reference lets those
     * callbacks reach close and repaint on the dialog.
     */
    private val current = this
    private val retryButton = JButton("Retry")
    private val dialogIconLabel = JLabel()
    /**
     * The animated spinner stays hidden unless a download is in progress.
     */
    private val loadingIcon = JLabel(IxnevioAnimatedIcons.LOADING).apply {
        isVisible = false
    }

    init {
        title = IxnevioBundle.message("ixnevio_ai")
        // Starting the download before init() lets createCenterPanel see isDownloading and
        // choose between the progress and error states.
        service.download(createDownloadListener())
        init()
    }

    override fun createCenterPanel(): JComponent {
        // If no download is running by the time the panel is built, the error icon is shown and
        // Retry stays enabled.
        if (service.isDownloading) {
            dialogIconLabel.icon = AllIcons.General.InformationDialog
            retryButton.isEnabled = false
            loadingIcon.isVisible = true
        } else {
            dialogIconLabel.icon = AllIcons.General.ErrorDialog
        }
        dialogIconLabel.border = BorderFactory.createEmptyBorder(0, 10, 0, 10)
        val dialogPanel = JPanel(BorderLayout())
        dialogPanel.border = BorderFactory.createEmptyBorder(10, 0, 10, 0)
        messagePane = JEditorPane()
        dialogPanel.add(dialogIconLabel, BorderLayout.WEST)
        dialogPanel.add(messagePane, BorderLayout.CENTER)

        val message =
            if (service.isDownloading) IxnevioBundle.message("dependencies_download_in_progress")
            else IxnevioBundle.message("dependencies_download_error_message")

        assignMessage(message)
        return dialogPanel
    }

    private fun assignMessage(message: String) {
        val style = NotificationsUtil.getFontStyle()
        messagePane.editorKit = JEditorPane.createEditorKitForContentType("text/html")
        messagePane.contentType = "text/html"
        messagePane.text = "<span style='$style'>$message</p>"
        messagePane.isEditable = false
        messagePane.isOpaque = false
        messagePane.border = null
    }

    override fun createSouthPanel(): JComponent {
        val footerPanel = JPanel()
        footerPanel.layout = BorderLayout()
        // Disabling Retry at once stops a second download from being started from this button
        // while one runs; downloadFailed enables it again.
        retryButton.addActionListener {
            retryButton.isEnabled = false
            loadingIcon.isVisible = true
            doRetry()
        }
        val cancelButton = JButton("Cancel")
        // Exit code 1 is DialogWrapper's cancel code, which separates this path from the close(0)
        // used on success.
        cancelButton.addActionListener { current.close(1) }
        val actionsButtons = JPanel()
        actionsButtons.add(loadingIcon)
        actionsButtons.add(retryButton)
        actionsButtons.add(cancelButton)
        footerPanel.add(actionsButtons, BorderLayout.EAST)
        return footerPanel
    }

    /**
     * A retry reuses the same service with a new listener, so a later failure or success updates
     * this same dialog.
     */
    private fun doRetry() {
        service.download(createDownloadListener())
    }

    private fun doSuccessAction() {
        current.close(0)
    }

    private fun createDownloadListener(): DownloadDependenciesListener {
        return object : DownloadDependenciesListener {
            override fun downloadFinished() {
                // Closing is posted to the event thread because the service may call the listener
                // from another thread.
                EventQueue.invokeLater { doSuccessAction() }
            }

            override fun downloadFailed() {
                // Undoes the in-progress state set by createCenterPanel or by the Retry button, so
                // the user can try again.
                EventQueue.invokeLater {
                    assignMessage(IxnevioBundle.message("dependencies_download_error_message"))
                    dialogIconLabel.icon = AllIcons.General.ErrorDialog
                    loadingIcon.isVisible = false
                    retryButton.isEnabled = true
                    current.repaint()
                }
            }
        }
    }
}
