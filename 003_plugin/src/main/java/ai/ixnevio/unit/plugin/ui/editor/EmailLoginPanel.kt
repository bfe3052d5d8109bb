/*
 * Shows the "check your email" screen of the email login flow, with a footer for cancelling or
 * refreshing the login. The component getter builds the UI once through populate, which puts the
 * message panel in a scroll pane at the centre and the footer at the bottom. createEmailLoginPanel
 * stores each label in a field before the UI DSL reads it back. Cancel hands control back to the
 * parent editor. Refresh reads the access code from EmailLoginManager, calls HttpManager with it,
 * then on the application thread routes on the manager's status to the parent's authentication,
 * cancel or panel reload.
 */
package ai.ixnevio.unit.plugin.ui.editor

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.error.runtime.CatchError
import ai.ixnevio.unit.plugin.managers.EmailLoginManager
import ai.ixnevio.unit.plugin.managers.HttpManager
import ai.ixnevio.unit.plugin.topics.BannerInfo
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.component.label.SPLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPTitleLabel
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import ai.ixnevio.unit.plugin.ui.utils.showErrorMessageToBannerPanel

import com.intellij.collaboration.ui.CollaborationToolsUIUtil
import com.intellij.icons.AllIcons
import com.intellij.openapi.application.ApplicationManager
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.Font

import javax.swing.JButton
import javax.swing.JPanel

class EmailLoginPanel(private val parent: IxnevioEditor) : IxnevioComponent {

    /**
     * Built on the first read of component and reused after that, so populate runs at most once
     * per instance.
     */
    private var container: JPanel? = null
    private var textStatus: SPTitleLabel? = null
    private var textBody1: SPLabel? = null
    private var textBody2: SPLabel? = null
    private var textBody3: SPLabel? = null
    private var textBody4: SPLabel? = null
    private var textFooter: SPLabel? = null
    /**
     * Kept as fields so createFooterPanel can attach its action listeners to these same button
     * objects.
     */
    private val button1: JButton = JButton(IxnevioBundle.message("email_login_button_1"))
    /**
     * Wrapped by CollaborationToolsUIUtil.defaultButton so the refresh button is styled as the
     * default action.
     */
    private var button2: JButton = CollaborationToolsUIUtil.defaultButton(JButton(IxnevioBundle.message("email_login_button_2")))

    override val component: JPanel get() {
        if (container == null) {
            container = populate()
        }

        return container!!
    }

    override fun revalidate() {
        container?.revalidate()
    }

    /**
     * Only revalidates the existing container and does not rebuild it, so labels and listeners
     * stay as first created.
     */
    override fun repopulate() {
        container?.revalidate()
    }

    private fun populate(): JPanel {
        val basePanel = JPanel()
        basePanel.layout = BorderLayout()

        val centralPanel = createEmailLoginPanel()
        basePanel.add(ScrollPaneFactory.createScrollPane(centralPanel, true), BorderLayout.CENTER)
        basePanel.add(createFooterPanel(), BorderLayout.SOUTH)
        return basePanel
    }

    private fun createEmailLoginPanel(): Component {
        val textStatus = SPTitleLabel("Please check you email")
        // Enlarges the title by four points relative to the label's own font, for example a
        // 13-point font becomes 17 points, keeping its name and style.
        val currentFont = textStatus.getFont()
        val increasedFont = Font(currentFont.name, currentFont.style, currentFont.size + 4)
        textStatus.setFont(increasedFont)
        // Assigned to the field before the panel DSL below dereferences it with !!.
        this.textStatus = textStatus
        this.textBody1 = SPLabel(IxnevioBundle.message("email_login_panel_message_1"))
        this.textBody2 = SPLabel(IxnevioBundle.message("email_login_panel_message_2"))
        this.textBody3 = SPLabel(IxnevioBundle.message("email_login_panel_message_3"))
        this.textBody4 = SPLabel(IxnevioBundle.message("email_login_panel_message_4"))
        this.textFooter = SPLabel("Check your spam folder if you can't find the email, just in case.").apply {
            foreground = IxnevioColors.textWarning()
        }

        val panel = panel {
            row {
                icon(IxnevioIcons.emailLogin())
                    .align(AlignX.CENTER)
            }.bottomGap(BottomGap.MEDIUM)
            row {
                // The qualified name selects the field, which the local val of the same name
                // shadows here; both refer to the same label.
                cell(this@EmailLoginPanel.textStatus!!)
                    .align(AlignX.CENTER)
            }.bottomGap(BottomGap.MEDIUM)
            row {
                cell(textBody1!!)
                    .align(AlignX.CENTER)
            }
            row {
                cell(textBody2!!)
                    .align(AlignX.CENTER)
            }
            row {
                cell(textBody3!!)
                    .align(AlignX.CENTER)
            }
            row {
                cell(textBody4!!)
                    .align(AlignX.CENTER)
            }.bottomGap(BottomGap.SMALL)
            row {
                cell(textFooter!!)
                    .align(AlignX.CENTER)
            }
        }
        // Empty top border of 150, passed through JBUI so it follows IDE scaling, pushes the
        // content down inside the scroll pane.
        val topPadding = 150
        panel.setBorder(JBUI.Borders.emptyTop(topPadding))

        return panel
    }

    private fun createFooterPanel(): JPanel {
        val helpButton = JButton(AllIcons.General.ContextHelp).apply {
            preferredSize = Dimension(30, 30)
            isBorderPainted = false
            isContentAreaFilled = false
            isOpaque = true
        }

        // apply runs on the button1 field itself, so the listener stays on the stored button;
        // because populate runs once, each button gets a single listener.
        val cancelButton = button1.apply {
            addActionListener {
                cancelLogin()
            }
        }

        val refreshButton = button2.apply {
            addActionListener {
                refreshForEmailLogin()
            }
        }

        val footerPanel = panel {
            row {
                cell(helpButton)
                panel {
                    row {
                        cell(cancelButton)
                        cell(refreshButton)
                    }
                }.align(AlignX.RIGHT)
            }
        }.apply {
            // A one-pixel line on the top edge only separates the footer from the scrolling
            // content above.
            val border = JBUI.Borders.customLine(IxnevioColors.separator(), 1, 0, 0, 0)
            this.setBorder(border)
        }

        return footerPanel
    }

    private fun cancelLogin() {
        parent.onCancelSignUpOrLogin()
    }

    /**
     * Does nothing remote when no access code is stored and shows a banner error instead.
     */
    private fun refreshForEmailLogin() {
        val emailLoginManager = EmailLoginManager.getInstance()
        val accessCode = emailLoginManager.accessCode
        if (accessCode.isNotEmpty()) {
            // Called before the status is read, so the status check below sees whatever state the
            // manager holds after this call returns.
            HttpManager.getInstance().emailLoginRefresh(accessCode)
            // The status handling is queued with invokeLater so the parent's panel switches run
            // later on the application's UI thread, and CatchError.callWithCatch wraps it.
            ApplicationManager.getApplication().invokeLater {
                CatchError.callWithCatch {
                    val status = emailLoginManager.status
                    // Only "success", "logout" and "unverified" are handled; any other status
                    // leaves the current panel unchanged.
                    when(status){
                        "success" -> {
                            parent.onAuthentication()
                        }
                        "logout" -> {
                            parent.onCancelSignUpOrLogin()
                        }
                        "unverified" -> {
                            // Reloads the email login panel first, then shows the refresh-failed
                            // banner.
                            parent.loadEmailLoginPanel()
                            showErrorMessageToBannerPanel(BannerInfo(
                                null,
                                IxnevioBundle.message("email_auth_refresh_unsuccessful"),
                                emptyList()
                            ))
                        }
                    }
                }

            }
        } else {
            showErrorMessageToBannerPanel(BannerInfo(
                null,
                IxnevioBundle.message("email_auth_access_code_not_found"),
                emptyList()
            ))
        }
    }
}
