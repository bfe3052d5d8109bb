/*
 * Builds a footer with one default-styled Continue button, right-aligned in the east of a
 * BorderLayout panel, that calls the given callback on each press. It keeps no state of its own,
 * so revalidate and repopulate both only relay layout to the Swing panel.
 */
package ai.ixnevio.unit.plugin.ui.testcode.component

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import com.intellij.collaboration.ui.CollaborationToolsUIUtil
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Footer of the value screens with a right-aligned Continue button.
 */
class ContinueFooterPanel(private val continueCallback: () -> Unit) : IxnevioComponent {

    /**
     * Built once at construction; the button does not check whether continuing is allowed and
     * leaves that to continueCallback.
     */
    override val component: JComponent = JPanel(BorderLayout()).apply {
        val continueButton = CollaborationToolsUIUtil.defaultButton(JButton(IxnevioBundle.message("continue")))
        continueButton.addActionListener { continueCallback() }
        add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply { add(continueButton) }, BorderLayout.EAST)
    }

    override fun revalidate() {
        component.revalidate()
    }

    /**
     * Nothing to rebuild here, because the button and callback never change.
     */
    override fun repopulate() {
        component.revalidate()
    }
}
