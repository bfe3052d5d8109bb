/*
 * Builds the screen shown after an email login is started or has failed: a scrollable, centered
 * column with an icon, a status title, instructions and a warning note, above a footer with a help
 * button and two action buttons. The Swing tree is built on the first read of component and
 * cached, so every later read returns the same panel. The panel reports user choices only through
 * the LoginStatus callback passed in: going back sends CANCELLED with NOT_SELECTED, and refresh
 * sends REFRESH with EMAIL.
 */
package ai.ixnevio.unit.plugin.ui.dialog.login

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.enums.LoginStage
import ai.ixnevio.unit.plugin.enums.LoginType
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.component.label.SPLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPTitleLabel
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import com.intellij.collaboration.ui.CollaborationToolsUIUtil
import com.intellij.icons.AllIcons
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
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class EmailLoginStatusPanel(
    private val loginStatus: LoginStatus,
    private val isErrorPanel: Boolean = false,
    private val errorCode: String = "",
    private val message: String = ""
) : IxnevioComponent {
    /**
     * Stays null until component is first read, so revalidate and repopulate do nothing before
     * then.
     */
    private var container = null as JPanel?
    private val goBack : JButton = JButton(IxnevioBundle.message("email_login_button_1"))
    private var refresh : JButton = CollaborationToolsUIUtil.defaultButton(JButton(IxnevioBundle.message("email_login_button_2")))

    private fun populate(): JPanel {
        return JPanel().apply {
            layout = BorderLayout()
            add(
                ScrollPaneFactory.createScrollPane(createEmailLoginPanel(), true),
                BorderLayout.CENTER
            )
            add(
                createFooterPanel(),
                BorderLayout.SOUTH
            )
        }
    }

    private fun createEmailLoginPanel(): Component {
        // In error mode the title joins errorCode and message with " : ", so code "E1" and message
        // "failed" show "E1 : failed". Otherwise it shows a fixed prompt in a font 4 points larger
        // than the label's default.
        val textStatus = if (isErrorPanel) {
            SPTitleLabel("$errorCode : $message")
        } else {
            SPTitleLabel("Please check you email").apply {
                font = Font(font.name, font.style, font.size + 4)
            }
        }
        val textFooter =
            SPLabel(IxnevioBundle.message("email_login_panel_footer_message")).apply {
                foreground = IxnevioColors.textWarning()
            }

        return panel {
            row {
                icon(IxnevioIcons.emailLogin()).align(AlignX.CENTER)
            }.bottomGap(BottomGap.MEDIUM)
            row {
                cell(textStatus).align(AlignX.CENTER)
            }.bottomGap(BottomGap.MEDIUM)
            row {
                cell(JLabel(IxnevioBundle.message("email_login_panel_message"))).align(AlignX.CENTER)
            }.bottomGap(BottomGap.SMALL)
            row {
                cell(textFooter).align(AlignX.CENTER)
            }
        }.apply {
            // A 150-pixel empty top border pushes the content down inside the scroll pane.
            border = JBUI.Borders.emptyTop(150)
        }
    }

    private fun createFooterPanel(): JPanel {
        val helpButton = JButton(AllIcons.General.ContextHelp).apply {
            preferredSize = Dimension(30, 30)
            isBorderPainted = false
            isContentAreaFilled = false
            isOpaque = true
        }

        // Listeners are added on every call, but populate calls this only once because component
        // caches its result.
        goBack.addActionListener {
            loginStatus.setLoginStatus(LoginStage.CANCELLED, LoginType.NOT_SELECTED)
        }
        val cancelButton = goBack

        refresh.addActionListener {
            loginStatus.setLoginStatus(LoginStage.REFRESH, LoginType.EMAIL)
        }
        val refreshButton = refresh

        return panel {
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
            // A 1-pixel line on the top edge only separates the footer from the scrolling content.
            border = JBUI.Borders.customLine(IxnevioColors.separator(), 1, 0, 0, 0)
        }
    }

    override val component: JComponent get() {
        if (container == null) {
            container = populate()
        }
        return container!!
    }

    override fun revalidate() {
        container?.revalidate()
    }

    /**
     * Like revalidate, this only revalidates the cached panel and never rebuilds its content.
     */
    override fun repopulate() {
        container?.revalidate()
    }
}
