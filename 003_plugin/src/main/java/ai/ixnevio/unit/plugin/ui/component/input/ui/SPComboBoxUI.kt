/*
 * Restyles a Swing combo box. Its popup gets a one-pixel line border in the separator colour, and
 * its arrow button becomes a flat, unfilled button showing an IDE icon.
 */
package ai.ixnevio.unit.plugin.ui.component.input.ui

import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import com.intellij.icons.AllIcons
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.plaf.basic.BasicButtonUI
import javax.swing.plaf.basic.BasicComboBoxUI
import javax.swing.plaf.basic.BasicComboPopup
import javax.swing.plaf.basic.ComboPopup

internal class SPComboBoxUI : BasicComboBoxUI() {

    override fun createPopup(): ComboPopup {
        return object : BasicComboPopup(comboBox) {
            override fun configurePopup() {
                // The border is set after the base setup so it replaces whatever border
                // configurePopup installed.
                super.configurePopup()
                border = BorderFactory.createLineBorder(IxnevioColors.separator(), 1)
            }
        }
    }

    override fun createArrowButton() = JButton().apply {
        // A plain BasicButtonUI replaces the look-and-feel button UI, so the painting flags below
        // decide how the button is drawn.
        ui = BasicButtonUI()
        isBorderPainted = false
        isOpaque = true
        isContentAreaFilled = false
        icon = AllIcons.Actions.FindAndShowNextMatches
        name = "ComboBox.arrowButton"
    }
}
