package ai.ixnevio.unit.plugin.settings.models

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.font.IxnevioFont
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import java.awt.GridLayout
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * Custom Checkbox For AutoCompletion Settings
 */
class AutoCompleteCheckBox : JPanel() {
    /**
     * Checkbox for AutoCompletion
     */
    private val autoCompleteBox: JCheckBox = JCheckBox(IxnevioBundle.message("auto_complete_description"))

    /**
     * Two rows: the checkbox on top and a dimmed explanatory label beneath it.
     */
    init {
        layout = GridLayout(2, 1)
        add(autoCompleteBox)
        val tooltip: JLabel = JLabel(IxnevioBundle.message("auto_complete_tooltip"))
        tooltip.font = IxnevioFont.comment(tooltip.font)
        tooltip.foreground = IxnevioColors.textDisabled()
        add(tooltip)
    }

    /**
     * Backed directly by the checkbox selection, so no separate state can drift from the UI.
     */
    var checkboxStatus: Boolean
        /**
         * Get the Status of the Checkbox
         */
        get() = autoCompleteBox.isSelected

        /**
         * Set the Status of the Checkbox
         * @param status Status of the Checkbox
         */
        set(status) {
            autoCompleteBox.isSelected = status
        }
}
