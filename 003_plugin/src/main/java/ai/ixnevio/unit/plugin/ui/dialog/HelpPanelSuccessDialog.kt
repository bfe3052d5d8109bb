/*
 * Shows a help confirmation dialog with one centered thank-you message and a footer holding a
 * single Close button. The constructor sets the title and then calls init(). DialogWrapper builds
 * the content through the overridden createCenterPanel and createSouthPanel. The Close button ends
 * the dialog with the cancel exit code, so a caller that checks the exit code sees it as
 * cancelled.
 */
package ai.ixnevio.unit.plugin.ui.dialog

import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.border.CompoundBorder

class HelpPanelSuccessDialog : DialogWrapper(true) {

    private val current: HelpPanelSuccessDialog = this

    init {
        title = "Help"
        // init() comes after the title is set because DialogWrapper calls the panel factory
        // methods from it.
        init()
    }

    override fun createCenterPanel(): JComponent {
        val centerPanel = panel {
            row {
                cell(JLabel("Thank you for getting across with the Acme team. Our customer success team will be in touch"))
                    .align(AlignX.CENTER).align(AlignY.CENTER)
                    .component.apply {
                        // Sets the label's preferred height to 60 pixels, which gives the centered
                        // message vertical room within its row.
                        preferredSize = Dimension(1, 60)
                    }
            }
        }
        centerPanel.border = BorderFactory.createEmptyBorder(20, 20, 20, 20)
        val dimension = Dimension(50, 50)
        centerPanel.size = dimension
        centerPanel.preferredSize = dimension
        return centerPanel
    }

    override fun createSouthPanel(): JComponent {
        val footerPanel = JPanel()
        footerPanel.layout = BorderLayout()

        val close = JButton("Close")
        close.addActionListener {
            // Closing with CANCEL_EXIT_CODE is the only way this footer ends the dialog, so the
            // footer offers no OK result.
            current.close(DialogWrapper.CANCEL_EXIT_CODE)
        }

        val actionsPanel = JPanel()
        actionsPanel.add(close)

        footerPanel.add(actionsPanel, BorderLayout.EAST)

        // A 1-pixel line on the top edge only, in the separator colour, divides the footer from
        // the message, and 10 pixels of padding sit below that line.
        footerPanel.border = CompoundBorder(
            JBUI.Borders.customLine(IxnevioColors.separator(), 1, 0, 0, 0),
            BorderFactory.createEmptyBorder(10, 0, 0, 0)
        )
        return footerPanel
    }

}
