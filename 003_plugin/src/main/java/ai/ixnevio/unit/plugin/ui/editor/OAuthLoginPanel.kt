/*
 * Builds the Swing panel that IxnevioEditor shows while an OAuth sign-in with the given provider
 * is pending. When isErrorPanel is set, the panel instead reports a failed sign-in as "errorCode :
 * message". component builds the panel lazily on first access and returns the same instance
 * afterwards. populate places the logo and status text in the centre and puts a footer with help,
 * refresh and cancel buttons at the bottom. Both text buttons cancel any pending login future for
 * the provider, then notify the parent editor through onCancelSignUpOrLogin.
 */
package ai.ixnevio.unit.plugin.ui.editor

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.oauth.OAuthProviderType
import ai.ixnevio.unit.plugin.oauth.OAuthServiceFactory
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.component.label.SPLabel
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons

import com.intellij.icons.AllIcons
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout
import java.awt.Dimension

import javax.swing.JButton
import javax.swing.JPanel

class OAuthLoginPanel(
    private val parent: IxnevioEditor,
    private val oAuthProviderType: OAuthProviderType,
    private val isErrorPanel: Boolean = false,
    private val errorCode: String = "",
    private val message: String = ""


) : IxnevioComponent {

    private var container: JPanel? = null

    /**
     * Set by createOAuthLoginPanel, so it stays null until component is first read.
     */
    var textStatus: SPLabel? = null

    private fun createOAuthLoginPanel(): JPanel {
        // For example, errorCode "401" with message "denied" shows "401 : denied". Otherwise the
        // bundle message is filled in with the provider's name.
        textStatus =
            if (isErrorPanel) {
                SPLabel("$errorCode : $message")
            } else {
                SPLabel(IxnevioBundle.message("auth_complete_message", oAuthProviderType.providerName))
            }

        return panel {
            row {
                icon(IxnevioIcons.ixnevioBigDefaultWithDescription()).align(AlignX.CENTER)
            }.bottomGap(BottomGap.MEDIUM)
            row {
                cell(textStatus!!).align(AlignX.CENTER)
            }
        }.apply {
            // Adds 200 scaled pixels of empty space above the logo.
            border = JBUI.Borders.emptyTop(200)
        }
    }

    private fun cancelLogin() {
        // A new factory is created on each call. The future is looked up from the provider's OAuth
        // service and may be null, in which case only the parent is notified.
        val loginFuture = OAuthServiceFactory().getOAuthService(oAuthProviderType).loginFuture
        loginFuture?.cancel(true)
        parent.onCancelSignUpOrLogin()
    }

    private fun createFooterPanel(): JPanel {

        // Icon-only button, 30 by 30, with no border or fill painted.
        val helpButton = JButton(AllIcons.General.ContextHelp)
        helpButton.preferredSize = Dimension(30, 30)
        helpButton.isBorderPainted = false
        helpButton.isContentAreaFilled = false
        helpButton.isOpaque = true

        val cancelButton: JButton =
            JButton(IxnevioBundle.message("oauth_login_button_1")).apply {
                addActionListener {
                    cancelLogin()
                }
            }

        val refreshButton: JButton =
            JButton(
                if (isErrorPanel) {
                    IxnevioBundle.message("oauth_login_button_2")
                } else {
                    IxnevioBundle.message("login_error_button_2")
                },
            ).apply {
                addActionListener {
                    cancelLogin()
                }
            }

        return panel {
            row {
                cell(helpButton)
                panel {
                    row {
                        cell(refreshButton)
                        cell(cancelButton)
                    }
                }.align(AlignX.RIGHT)
            }
        }.apply {
            // Draws a 1-pixel separator along the top edge only, setting the footer apart from the
            // content.
            border = JBUI.Borders.customLine(IxnevioColors.separator(), 1, 0, 0, 0)
        }
    }

    private fun populate(): JPanel {
        val basePanel = JPanel()
        basePanel.layout = BorderLayout()
        basePanel.add(createOAuthLoginPanel(), BorderLayout.CENTER)
        basePanel.add(createFooterPanel(), BorderLayout.SOUTH)
        return basePanel
    }

    /**
     * Builds the panel once; later reads return the same container.
     */
    override val component: JPanel get() {
        if (this.container == null) {
            this.container = populate()
        }

        return container!!
    }

    override fun revalidate() {
        container?.revalidate()
    }

    /**
     * Like revalidate, it only re-lays-out the existing container and does nothing before
     * component is first read.
     */
    override fun repopulate() {
        container?.revalidate()
    }
}
