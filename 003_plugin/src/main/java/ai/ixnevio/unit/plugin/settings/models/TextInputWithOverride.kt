package ai.ixnevio.unit.plugin.settings.models

import ai.ixnevio.unit.plugin.ui.component.input.SPBasicTextField
import ai.ixnevio.unit.plugin.validation.ComponentValidation
import ai.ixnevio.unit.plugin.validation.rules.testNamingPatternValidator
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.event.ItemEvent
import javax.swing.InputVerifier
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * A Component That Can Show a [SPBasicTextField] With An Override Checkbox
 */
class TextInputWithOverride(defaultValue: String, requiredFields: Array<String>): JPanel() {
    /***
     * Text Field For The Input Value
     */
    private val textField: SPBasicTextField = SPBasicTextField()

    /**
     * Checkbox for Overriding Text Field
     */
    private val overrideBox: JCheckBox = JCheckBox("Override")

    private var validator: ComponentValidation? = null

    init {
        layout = FlowLayout(FlowLayout.LEFT, 10, 0)
        val dimension = Dimension(300, 30)

        textField.size = dimension
        textField.preferredSize = dimension
        textField.isEnabled = false
        // Fails when the text lacks any required placeholder; an empty requiredFields always
        // passes. On failure it also unticks override, whose listener disables the field and
        // restores defaultValue.
        textField.inputVerifier = object : InputVerifier() {
            override fun verify(input: JComponent?): Boolean {
                val text = textField.text
                for (field in requiredFields) {
                    if(!text.contains(field)) {
                        overrideBox.isSelected = false
                        return false
                    }
                }
                return true
            }

        }

        // Unticking discards the custom pattern and restores defaultValue, so a non-overridden
        // setting always shows the default.
        overrideBox.addItemListener {event ->
            if(event.stateChange == ItemEvent.SELECTED) {
                textField.isEnabled = true
            } else if (event.stateChange == ItemEvent.DESELECTED) {
                textField.isEnabled = false
                textField.text = defaultValue
            }
        }

        // Attaches the naming-pattern rule for the same required fields, alongside the focus
        // verifier above.
        validator = ComponentValidation(textField, listOf(testNamingPatternValidator(requiredFields)))

        add(textField)
        add(overrideBox)
        validate()
    }

    /**
     * Get the Text from the Text Field
     */
    fun getText(): String {
        return textField.text
    }

    /**
     * Set the Text in the Text Field
     * @param text Text For The Text Field
     */
    fun setText(text: String) {
        textField.text = text
    }

    /**
     * Get Override Checkbox's State
     */
    fun getOverrideBoxStatus(): Boolean {
        return overrideBox.isSelected
    }

    /**
     * Set Override CheckBox Status
     * @param status Status to Set
     */
    fun setOverrideBoxStatus(status: Boolean) {
        // Setting false fires the item listener and resets the text to the default, so call
        // setText after this.
        overrideBox.isSelected = status
    }
}
