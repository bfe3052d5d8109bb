/*
 * Builds the Swing view of an OAuth sign-in: a centered logo and status line above a footer with
 * help, retry and cancel buttons. The view is built once, on the first read of component, and
 * cached in container. The isErrorPanel flag picks both the status text (errorCode and message, or
 * a completion message naming the provider) and what the second button does. Each button reports
 * the user's choice through loginStatus.setLoginStatus with a LoginStage and a LoginType.
 */
package ai.ixnevio.unit.plugin.ui.dialog.login

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.enums.LoginStage
import ai.ixnevio.unit.plugin.enums.LoginType
import ai.ixnevio.unit.plugin.oauth.OAuthProviderType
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
import javax.swing.JComponent
import javax.swing.JPanel

class OAuthBasedLoginPanel(
    private val loginStatus: LoginStatus,
    private val oAuthProviderType: OAuthProviderType,
    private val isErrorPanel: Boolean = false,
    private val errorCode: String = "",
    private val message: String = "",
): IxnevioComponent {
    private var container: JPanel? = null

    /**
     * Stays null until component is first read, because only createOAuthLoginPanel assigns it.
     */
    internal var textStatus: SPLabel? = null

    private fun populate(): JPanel {
        val basePanel = JPanel()
        basePanel.layout = BorderLayout()
        basePanel.add(createOAuthLoginPanel(), BorderLayout.CENTER)
        basePanel.add(createFooterPanel(), BorderLayout.SOUTH)
        return basePanel
    }

    private fun createOAuthLoginPanel(): JPanel {
        textStatus = if (isErrorPanel) {
            // With errorCode "401" and message "Denied" this reads "401 : Denied"; with the
            // defaults it reads " : ".
            SPLabel("$errorCode : $message")
        } else {
            SPLabel(IxnevioBundle.message("auth_complete_message", oAuthProviderType.providerName))
        }

        val dialogPanel = panel {
            row {
                icon(IxnevioIcons.ixnevioBigDefaultWithDescription()).align(AlignX.CENTER)
            }.bottomGap(BottomGap.MEDIUM)

            row {
                // The non-null assertion holds because textStatus was assigned a few lines above.
                cell(textStatus!!).align(AlignX.CENTER)
            }
        }
        // Add top padding
        dialogPanel.border = JBUI.Borders.emptyTop(200)
        return dialogPanel
    }

    private fun createFooterPanel(): JPanel {
        val helpButton = JButton(AllIcons.General.ContextHelp)
        helpButton.preferredSize = Dimension(30, 30)
        helpButton.isBorderPainted = false
        helpButton.isContentAreaFilled = false
        helpButton.isOpaque = true
        val cancelButton = JButton(IxnevioBundle.message("oauth_login_button_1")).apply {
            addActionListener { loginStatus.setLoginStatus(LoginStage.CANCELLED, LoginType.NOT_SELECTED) }
        }
        val loginButtonLabel = if (isErrorPanel)
            IxnevioBundle.message("oauth_login_button_2")
        else
            IxnevioBundle.message("login_error_button_2")
        // "Try again" starts the same provider's sign-in again; "Other sign-in options" goes back
        // to the choice of login.
        val refreshButton = JButton(loginButtonLabel).apply {
            addActionListener {
                if (isErrorPanel)
                    // valueOf matches by enum constant name, so it throws IllegalArgumentException
                    // if LoginType has no constant named like the provider type.
                    loginStatus.setLoginStatus(LoginStage.USER_ACTION, LoginType.valueOf(oAuthProviderType.name))
                else
                    loginStatus.setLoginStatus(LoginStage.CANCELLED, LoginType.NOT_SELECTED)
            }
        }

        val dialogPanel = panel {
            row {
                cell(helpButton)
                panel {
                    row {
                        cell(refreshButton)
                        cell(cancelButton)
                    }
                }.align(AlignX.RIGHT)
            }
        }

        // Draws a one-pixel line along the top edge only, separating the footer from the content
        // above.
        dialogPanel.border = JBUI.Borders.customLine(IxnevioColors.separator(), 1, 0, 0, 0)
        return dialogPanel
    }

    /**
     * Later reads return the same cached panel, so changes made through textStatus show in the
     * displayed view.
     */
    override val component: JComponent get() {
        if (container == null) {
            container = populate()
        }
        return container as JPanel
    }

    override fun revalidate() {
        container?.revalidate()
    }

    /**
     * Does not rebuild: it only revalidates the cached panel, so a new status has to be set
     * through textStatus.
     */
    override fun repopulate() {
        container?.revalidate()
    }
}
