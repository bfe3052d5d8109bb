/*
 * Builds the Swing sign-in screen and reports every user choice through the injected LoginStatus
 * rather than returning values. The GitHub, GitLab and LinkedIn buttons report USER_ACTION with
 * their LoginType. The email form reports SEND_REQUEST with EMAIL, and the Close button reports
 * EXIT with NOT_SELECTED. The send button stays disabled until the trimmed email passes
 * EmailValidator, and a listener on the email field keeps that state current. The panel tree is
 * built once, on the first read of component, after which callers read getEmail and getName.
 */
package ai.ixnevio.unit.plugin.ui.dialog.login

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.enums.LoginStage
import ai.ixnevio.unit.plugin.enums.LoginType
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.button.HelpButton
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.component.input.SPBasicTextField
import ai.ixnevio.unit.plugin.ui.component.table.SPValueColumn
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import ai.ixnevio.unit.plugin.ui.taborder.TabOrder
import ai.ixnevio.unit.plugin.validation.EmailValidator

import com.intellij.collaboration.ui.CollaborationToolsUIUtil
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout
import java.awt.Dimension

import javax.swing.BorderFactory
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.border.CompoundBorder
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.event.HyperlinkEvent

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * LoginStatus is the only outward channel, so whatever owns it decides what happens after each
 * reported stage.
 */
class LoginOrSignUpPanel(private val loginStatus: LoginStatus) : IxnevioComponent {

    /**
     * Stays null until component is first read, so revalidate and repopulate do nothing before
     * that.
     */
    private var container: JPanel? = null

    /**
     * Starts enabled here but is disabled in init through customizeSendButton, so it is unusable
     * until the email field holds a valid address.
     */
    internal val sendButton = CollaborationToolsUIUtil.defaultButton(JButton(IxnevioBundle.message("continue_with_email"), IxnevioIcons.mail()).apply {
        size = Dimension(400, 50)
        preferredSize = Dimension(400, 50)
        horizontalTextPosition = SwingConstants.RIGHT
    })

    internal val emailTextField = SPBasicTextField(IxnevioBundle.message("enter_email_address"))

    internal val nameTextField = SPBasicTextField(IxnevioBundle.message("enter_name"))

    /**
     * Holds the HTML disclaimer from the bundle; it is made non-editable because Swing only fires
     * hyperlink events on a JEditorPane that is not editable.
     */
    internal val editorPane: JEditorPane = JEditorPane()

    private val log: Logger = LoggerFactory.getLogger(LoginOrSignUpPanel::class.java)

    init {
        customizeSendButton()
        // Attached in init, before any typing, so every edit re-evaluates whether the send button
        // may be enabled.
        emailTextField.document.addDocumentListener(getDocumentListener())
        editorPane.setContentType("text/html")
        editorPane.setEditable(false)
        editorPane.setText(IxnevioBundle.message("disclaimer"))
        // A null background makes the pane take its parent's background instead of the editor's
        // default fill.
        editorPane.setBackground(null)
        editorPane.addHyperlinkListener { e ->
            if (e.eventType == HyperlinkEvent.EventType.ACTIVATED) {
                BrowserUtil.browse(e.url)
            }
        }
    }

    private fun createLoginOrSignupPanel(): JPanel {
        return panel {
            row {
                text(IxnevioBundle.message("sign_in_to_ixnevio")).bold().align(AlignX.CENTER)
            }.bottomGap(BottomGap.MEDIUM)

            row {
                cell(createButton(IxnevioBundle.message("continue_with_github"), IxnevioIcons.github(), LoginType.GITHUB)).align(AlignX.CENTER)
            }.bottomGap(BottomGap.SMALL)

            row {
                cell(createButton(IxnevioBundle.message("continue_with_gitlab"), IxnevioIcons.gitlab(), LoginType.GITLAB)).align(AlignX.CENTER)
            }.bottomGap(BottomGap.SMALL)

            row {
                cell(createButton(IxnevioBundle.message("continue_with_linkedin"), IxnevioIcons.linkedin(), LoginType.LINKEDIN)).align(AlignX.CENTER)
            }.bottomGap(BottomGap.MEDIUM)

            row {
                cell(createEmailLoginPanel()).align(AlignX.CENTER)
            }.bottomGap(BottomGap.SMALL)

            row {
                cell(editorPane).align(AlignX.CENTER)
            }

        }.apply {
            border = BorderFactory.createEmptyBorder(20, 20, 20, 20)
        }
    }

    private fun createFooterPanel(): JPanel {
        return JPanel().apply {
            layout = BorderLayout()

            val helpButton = HelpButton()

            val closeButton = JButton("Close")
            closeButton.addActionListener {
                loginStatus.setLoginStatus(LoginStage.EXIT, LoginType.NOT_SELECTED)
            }

            val actionsButtons = JPanel().apply {
                add(closeButton)
            }

            add(helpButton, BorderLayout.WEST)
            add(actionsButtons, BorderLayout.EAST)

            border = CompoundBorder(
                JBUI.Borders.customLine(IxnevioColors.separator(), 1, 0, 0, 0),
                BorderFactory.createEmptyBorder(10, 0, 0, 0)
            )
        }
    }

    private fun customizeSendButton() {
        sendButton.isEnabled = false
        sendButton.size = Dimension(400, 50)
        sendButton.preferredSize = Dimension(400, 50)
        // The address is checked again at click time; if it is invalid, the click does nothing.
        sendButton.addActionListener {
            try {
                val emailId = emailTextField.text.trim().toString()
                val checkSendButtonAction = checkSendButtonAction(emailId)
                if (checkSendButtonAction) {
                    // The stage change is queued to run after this click handler returns rather
                    // than inside it.
                    ApplicationManager.getApplication().invokeLater {
                        loginStatus.setLoginStatus(LoginStage.SEND_REQUEST, LoginType.EMAIL)
                    }
                }
            } catch (e: Exception) {
                // The Throwable only supplies the file name and line of this frame for the log
                // text; the caught exception's own stack trace is not logged.
                val t = Throwable()
                log.error("${t.stackTrace[0].fileName} ${t.stackTrace[0].lineNumber} ERROR: ${e.message}")
            }
        }
    }

    /**
     * The name field sits here but plays no part in enabling the send button; only the email is
     * checked.
     */
    internal fun createEmailLoginPanel(): JPanel {
        return panel {
            row {
                cell(JLabel(IxnevioBundle.message("name_label"))).align(AlignX.LEFT)
            }.topGap(TopGap.MEDIUM)
            row {
                cell(
                    SPValueColumn(nameTextField).component.apply {
                        preferredSize = Dimension(400, 40)
                    }
                )
            }.bottomGap(BottomGap.SMALL)
            row {
                cell(JLabel(IxnevioBundle.message("email_label"))).align(AlignX.LEFT)
            }
            row {
                cell(
                    SPValueColumn(emailTextField).component.apply {
                        preferredSize = Dimension(400, 40)
                    }
                )
            }.bottomGap(BottomGap.SMALL)
            row {
                cell(sendButton).align(AlignX.CENTER)
            }
        }.apply {
            border = JBUI.Borders.customLine(IxnevioColors.separator(), 1, 0, 0, 0)
        }
    }

    /**
     * Every provider button shares this layout, and its click schedules USER_ACTION with the
     * LoginType captured for that button.
     */
    internal fun createButton(label: String, icon: Icon, loginType: LoginType): JButton {
        return JButton(label, icon).apply {
            size = Dimension(400, 50)
            preferredSize = Dimension(400, 50)
            horizontalTextPosition = SwingConstants.RIGHT
            addActionListener {
                ApplicationManager.getApplication().invokeLater {
                    loginStatus.setLoginStatus(LoginStage.USER_ACTION, loginType)
                }
            }
        }
    }

    private fun checkSendButtonAction(email: String): Boolean {
        return EmailValidator.getInstance().isValid(email)
    }

    private fun getDocumentListener(): DocumentListener {
        return object : DocumentAdapter() {
            override fun textChanged(e: DocumentEvent) {
                updateSendButtonStatus()
            }
        }
    }

    fun updateSendButtonStatus() {
        val isEnabled = emailTextField.text.trim().isNotEmpty() && EmailValidator.getInstance().isValid(emailTextField.text.trim())
        sendButton.isEnabled = isEnabled
    }

    private fun populate(): JPanel {
        return JPanel().apply {
            layout = BorderLayout()
            // Passing true makes the scroll pane borderless, so only the inner panel's 20-pixel
            // empty border frames the content.
            add(ScrollPaneFactory.createScrollPane(createLoginOrSignupPanel(), true), BorderLayout.CENTER)
            add(createFooterPanel(), BorderLayout.SOUTH)
        }
    }

    /**
     * The first read builds the tree and applies TabOrder to it; later reads return that same
     * cached instance, so the tab order is set up once.
     */
    override val component: JComponent get() {
        if (container == null) {
            container = populate()
            TabOrder.apply(container!!, true)
        }
        return container!!
    }

    override fun revalidate() {
        container?.revalidate()
    }

    override fun repopulate() {
        // Only relays out the existing container; it does not rebuild it, so text already typed is
        // kept.
        container?.revalidate()
    }

    fun getEmail(): String {
        // Returns the trimmed text without validating it; callers rely on the send button's check
        // having run first.
        return emailTextField.text.trim().toString()
    }

    fun getName(): String {
        // The name is trimmed but never validated, so it may be empty.
        return nameTextField.text.trim().toString()
    }
}
