package ai.ixnevio.unit.plugin.settings.models

import ai.ixnevio.unit.plugin.IxnevioBundle
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.event.ItemEvent
import javax.swing.JCheckBox
import javax.swing.JPanel

/**
 * A Component That Can Show a [TextFieldWithBrowseButton] With An Override Checkbox
 */
class DirectoryInputWithOverride(key: String, defaultValue: String): JPanel() {
    /***
     * Text Field For Directory Path
     */
    private val textField: TextFieldWithBrowseButton = TextFieldWithBrowseButton()

    /**
     * Checkbox for Overriding Text Field
     */
    private val overrideBox: JCheckBox = JCheckBox("Override")

    init {
        layout = FlowLayout(FlowLayout.LEFT, 10, 0)
        val dimension = Dimension(300, 30)

        textField.size = dimension
        textField.preferredSize = dimension
        // Starts disabled; only ticking the override box makes the path editable.
        textField.isEnabled = false
        textField.addBrowseFolderListener(
            "Select location for " + IxnevioBundle.message(key),
            "Specifies the location for " + IxnevioBundle.message(key),
            null,
            FileChooserDescriptorFactory.createSingleFolderDescriptor()
        )

        // Unticking discards any typed path and restores defaultValue, so a non-overridden setting
        // always shows the default.
        overrideBox.addItemListener {event ->
            if(event.stateChange == ItemEvent.SELECTED) {
                textField.isEnabled = true
            } else if (event.stateChange == ItemEvent.DESELECTED) {
                textField.isEnabled = false
                textField.text = defaultValue
            }
        }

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
     * @param path Directory Path
     */
    fun setText(path: String) {
        textField.text = path
    }

    fun getOverrideBoxStatus(): Boolean {
        return overrideBox.isSelected
    }

    /**
     * Swing fires the item listener when the state changes, so setting false also resets the text.
     * Call setText after this to keep a custom path.
     */
    fun setOverrideBoxStatus(status: Boolean) {
        overrideBox.isSelected = status
    }
}
