/*
 * Collects invite email addresses and an optional message, checks them as the user types, and
 * sends them through HttpManager when Send is pressed. During construction, init() builds the
 * panels, Send is disabled and given its click handler, and both text areas get a document
 * listener. Every edit calls updateSendButtonStatus, which re-enables Send only when both lazy
 * validators pass and the email field has text. A click records telemetry, splits the addresses,
 * queues the request onto the IO dispatcher and then closes the dialog.
 */
package ai.ixnevio.unit.plugin.ui.dialog

import ai.ixnevio.unit.plugin.managers.HttpManager
import ai.ixnevio.unit.plugin.telemetric.IxnevioPluginTelemetry
import ai.ixnevio.unit.plugin.ui.input.SPTextArea
import ai.ixnevio.unit.plugin.validation.ComponentValidation
import ai.ixnevio.unit.plugin.validation.rules.inviteEmailValidator
import ai.ixnevio.unit.plugin.validation.rules.textCharCountValidator
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

class InviteFriendsDialog : BaseDialog() {

    val emailTextField = SPTextArea("Email, comma separated")
    val messageTextField = SPTextArea("Optional message")

    private val log: Logger = LoggerFactory.getLogger(InviteFriendsDialog::class.java)

    init {
        title = "Invite Friends"
        init()
        // Send starts disabled, and only updateSendButtonStatus turns it on later.
        customizeSendButton()
        messageTextField.lineWrap = true
        // Each read of documentListener builds a new adapter, so each of the two documents gets
        // its own listener instance.
        emailTextField.document.addDocumentListener(documentListener)
        messageTextField.document.addDocumentListener(documentListener)
    }

    /**
     * Lazy, so the validator is only built the first time updateSendButtonStatus reads it.
     */
    private val emailValidator by lazy {
        ComponentValidation(emailTextField, listOf(inviteEmailValidator()))
    }

    private val messageValidator by lazy {
        ComponentValidation(messageTextField, listOf(textCharCountValidator()))
    }

    private fun customizeSendButton() {
        sendButton.isEnabled  = false
        sendButton.addActionListener {
            try {
                IxnevioPluginTelemetry.friendInvited()
                // Addresses may be separated by ';', ',', '/' or whitespace
                val emailIds = emailTextField.text.trim()
                    .split(Regex("[;,/\\s]+"))
                val message = messageTextField.text ?: ""
                // runBlocking returns as soon as launch has started, because the job belongs to
                // its own CoroutineScope rather than being a child. The network call then runs on
                // the IO dispatcher, not the UI thread.
                ApplicationManager.getApplication().invokeLater {
                    runBlocking(Dispatchers.IO) {
                        CoroutineScope(Dispatchers.IO).launch {
                            HttpManager.getInstance().inviteUsers(emailIds, message)
                        }
                    }
                }
            } catch (e: Exception) {
                // The first frame of a fresh Throwable is this handler, so the log entry carries
                // its file name and line.
                val ste = Throwable().stackTrace[0]
                log.error("${ste.fileName} ${ste.lineNumber} ERROR: ${e.message}")
            }

            // Runs even when an exception was caught and logged, so the dialog always closes after
            // a click.
            current().close(DialogWrapper.CANCEL_EXIT_CODE)
        }
    }

    override fun current(): DialogWrapper = this


    override fun createCenterPanel(): JComponent {
        val centerPanel = panel {
            row("Email:") {
                // FILL stretches the scroll pane across the row; only the 60-pixel preferred
                // height takes effect here.
                scrollCell(JScrollPane(emailTextField)).align(AlignX.FILL)
                    .component.apply {
                        preferredSize = Dimension(1, 60)
                        border = BorderFactory.createEmptyBorder()
                    }
            }
            row("Message:") {
                scrollCell(JScrollPane(messageTextField)).align(AlignX.FILL)
                    .component.apply {
                        preferredSize = Dimension(1, 120)
                        border = BorderFactory.createEmptyBorder()
                    }
            }
            row {
                comment("Disclaimer: This will only send notification to your invites." +
                        "Your data would not be compromised."
                )
            }
        }
        centerPanel.border = BorderFactory.createEmptyBorder(20, 20, 20, 20)
        // Fixes the content area at 500 by 270 pixels.
        val dimension = Dimension(500, 270)
        centerPanel.size = dimension
        centerPanel.preferredSize = dimension
        return centerPanel
    }

    private val documentListener: DocumentListener
        get() = object : DocumentAdapter() {
            override fun textChanged(e: DocumentEvent) {
                updateSendButtonStatus()
            }
        }

    /**
     * All three conditions must hold: text that passes both validators still leaves Send disabled
     * while the email field is empty.
     */
    fun updateSendButtonStatus() {
        sendButton.isEnabled = emailValidator.validationStatus
                && messageValidator.validationStatus
                && emailTextField.text.isNotEmpty()
    }
}
