/*
 * Shows a True/False combo box bound to a Value. On creation it preselects the entry matching the
 * stored content, or stores true when there is none. Each later selection writes a BASIC
 * RegularContent back and calls valueUpdated. The computed editability only picks the resting
 * border: an empty one when editable, the combo's own otherwise. Focus swaps in a one-pixel
 * hover-link-colored line border until focus is lost.
 */
package ai.ixnevio.unit.plugin.ui.testcode.input

import ai.ixnevio.core.common.util.TypeUtil
import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.core.extractor.input.value.IxnevioType
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.core.extractor.input.value.content.RegularContent
import ai.ixnevio.unit.plugin.ui.component.input.SPBasicComboBox

import com.intellij.ui.EnumComboBoxModel
import com.intellij.util.ui.JBUI

import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent
import java.awt.event.ItemEvent
import java.util.Locale

import javax.swing.BorderFactory
import javax.swing.JPanel

class BooleanInputField(
    referenceInputParameter: InputParameter?,
    referenceValue: Value,
    allowStatic: Boolean
) : JPanel() {
    /**
     * Constant names must equal the capitalized stored text, because valueOf looks them up by
     * name.
     */
    enum class BooleanValue {
        True, False
    }

    init {
        layout = FlowLayout(FlowLayout.LEFT)

        val booleanField = SPBasicComboBox<BooleanValue>(EnumComboBoxModel(BooleanValue::class.java))

        if (referenceValue.content != null) {
            var value = referenceValue.contentValue.toString()
            // Capitalize the first letter to match the enum constant names
            if (value.isNotEmpty()) {
                // For example "true" becomes "True" and "false" becomes "False"; any other text,
                // such as "TRUE " or "yes", makes valueOf throw IllegalArgumentException.
                value = value[0]
                    .let { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else value[0].toString() } +
                        value.substring(1)
            }
            booleanField.selectedItem = BooleanValue.valueOf(value)
        } else {
            // The default of true is stored without calling valueUpdated, so nothing is notified
            // until the user picks an entry.
            referenceValue.ixnevioType = IxnevioType.BASIC
            referenceValue.content =
                RegularContent.create(true)
        }

        booleanField.addItemListener {
            // A change fires a DESELECTED event for the old item and a SELECTED event for the new
            // one; filtering keeps each pick to a single write.
            if (it.stateChange == ItemEvent.SELECTED) {
                referenceValue.ixnevioType = IxnevioType.BASIC
                referenceValue.content =
                    RegularContent.create(it.item == BooleanValue.True)
                referenceValue.valueUpdated()
            }
        }

        val basicType = TypeUtil.isBasicType(referenceValue.valueType)
        val isStatic = referenceInputParameter?.value?.ixnevioType == IxnevioType.STATIC

        // Editable only when the value is not fixed, its type is basic, and it is not the case
        // that allowStatic is on while the parameter's value is STATIC; with allowStatic false, a
        // STATIC parameter does not block editing.
        val isEditable = !referenceValue.fixed && (!allowStatic || !isStatic) && basicType


        // The resting border is captured once here so focusLost always restores this same border.
        val defaultBorder = if (isEditable) BorderFactory.createEmptyBorder() else booleanField.border
        booleanField.border = defaultBorder

        booleanField.addFocusListener(object : FocusAdapter() {
            override fun focusGained(e: FocusEvent?) {
                booleanField.border =
                    BorderFactory.createLineBorder(JBUI.CurrentTheme.Link.Foreground.HOVERED, 1)
            }

            override fun focusLost(e: FocusEvent?) {
                booleanField.border = defaultBorder
            }
        })


        // Fixed preferred size of 150 by 30 pixels, independent of the text width.
        booleanField.preferredSize = Dimension(150, 30)

        add(booleanField)
    }
}
