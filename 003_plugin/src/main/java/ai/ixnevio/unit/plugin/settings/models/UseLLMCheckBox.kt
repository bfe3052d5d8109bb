package ai.ixnevio.unit.plugin.settings.models

import ai.ixnevio.unit.plugin.IxnevioBundle
import java.awt.GridLayout
import javax.swing.JCheckBox
import javax.swing.JPanel

/**
 * Custom Checkbox For LLM Usage Settings
 */
class UseLLMCheckBox : JPanel() {
    /**
     * Checkbox for LLM Usage
     */
    private val useLLMCheckbox: JCheckBox = JCheckBox(IxnevioBundle.message("llm_description"))

    init {
        // Two-row grid with one child, so the checkbox fills the top half, matching
        // AutoCompleteCheckBox's layout.
        layout = GridLayout(2, 1)
        add(useLLMCheckbox)
    }

    /**
     * Backed directly by the checkbox selection; no separate state is kept.
     */
    var checkboxStatus: Boolean
        /**
         * Get the Status of the Checkbox
         */
        get() = useLLMCheckbox.isSelected

        /**
         * Set the Status of the Checkbox
         * @param status Status of the Checkbox
         */
        set(status) {
            useLLMCheckbox.isSelected = status
        }
}
