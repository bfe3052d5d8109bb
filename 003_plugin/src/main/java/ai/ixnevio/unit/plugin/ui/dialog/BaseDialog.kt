/*
 * Base for dialogs that share one footer: a help button on the left, with Close and a Send button
 * on the right, under a 1px separator line and a 10px gap. createButtonsPanel returns an empty
 * panel, so DialogWrapper's standard buttons never appear.
 */
package ai.ixnevio.unit.plugin.ui.dialog

import ai.ixnevio.unit.plugin.ui.button.HelpButton
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors

import com.intellij.collaboration.ui.CollaborationToolsUIUtil
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout

import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.border.CompoundBorder

abstract class BaseDialog : DialogWrapper(true) {

    /**
     * No action is attached here, so a subclass must add one for Send to do anything.
     */
    protected val sendButton: JButton = CollaborationToolsUIUtil.defaultButton(JButton("Send"))

    abstract fun current(): DialogWrapper

    override fun createSouthPanel(): JComponent {
        val footerPanel = JPanel()
        footerPanel.layout = BorderLayout()

        val helpButton = HelpButton()

        val closeButton = JButton("Close")
        // Closes whatever current() returns, using the cancel exit code.
        closeButton.addActionListener { current().close(DialogWrapper.CANCEL_EXIT_CODE) }

        val actionsButtons = JPanel()
        actionsButtons.add(closeButton)
        actionsButtons.add(sendButton)

        footerPanel.add(helpButton, BorderLayout.WEST)
        footerPanel.add(actionsButtons, BorderLayout.EAST)

        footerPanel.border = CompoundBorder(
            JBUI.Borders.customLine(IxnevioColors.separator(), 1, 0, 0, 0),
            BorderFactory.createEmptyBorder(10, 0, 0, 0),
        )

        return footerPanel
    }

    override fun createButtonsPanel(buttons: List<JButton>): JPanel {
        return JPanel()
    }
}
