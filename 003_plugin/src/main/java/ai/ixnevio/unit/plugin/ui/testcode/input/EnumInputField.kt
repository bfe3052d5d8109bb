/*
 * Shows an enum-typed Value either as an editable combo box of the enum's constant names or, when
 * the value is fixed, as a read-only label. The constant names are looked up through the stack's
 * class loader. Choosing an item writes it into the value's content and then notifies the value,
 * the stack and the caller, in that order. A value with no content gets the first constant
 * selected and stored at once, so it stays empty only if the enum has no constants.
 */
package ai.ixnevio.unit.plugin.ui.testcode.input

import ai.ixnevio.core.common.util.ClassUtil
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.core.extractor.input.value.content.RegularContent
import ai.ixnevio.unit.plugin.ui.component.input.SPBasicComboBox
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import com.intellij.util.ui.JBUI
import java.awt.FlowLayout
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent
import java.awt.event.ItemEvent
import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JPanel

class EnumInputField(val referenceValue: Value, val actions: Actions, val stackInputParameters: StackInputParameters
) : JPanel() {

    init {
        layout = FlowLayout(FlowLayout.LEFT)

        if (!referenceValue.fixed) {
            val enumConstantNames =
                ClassUtil(stackInputParameters.classLoader).getEnumConstantNames(referenceValue.valueType)
            val combobox = SPBasicComboBox<String>(true)
            enumConstantNames.forEach {
                combobox.addItem(it)
            }
            // Only SELECTED events update the value, so the event fired for the item being
            // deselected is ignored.
            combobox.addItemListener {
                if(it.stateChange == ItemEvent.SELECTED) {
                    updateValue(it.item as String)
                }
            }
            // Existing content is only shown here, not written back. The default branch calls
            // updateValue directly, so the first constant is stored even if no selection event
            // fires.
            if (referenceValue.content != null) {
                combobox.selectedItem = referenceValue.getContentValue()
            } else if(enumConstantNames.isNotEmpty()) {
                val defaultItem = enumConstantNames.first()
                combobox.selectedItem = defaultItem
                updateValue(defaultItem)
            }
            // To save default border
            val defaultBorder = combobox.getBorder()
            // While the box has focus it gets a one-pixel border in the theme's hovered link
            // colour. Losing focus restores the border saved above.
            combobox.addFocusListener(object : FocusAdapter() {
                override fun focusGained(e: FocusEvent?) {
                    combobox.setBorder(
                        BorderFactory.createLineBorder(
                            JBUI.CurrentTheme.Link.Foreground.HOVERED,
                            1
                        )
                    )
                }

                override fun focusLost(e: FocusEvent?) {
                    combobox.setBorder(defaultBorder)
                }
            })
            add(combobox)
        } else  {
            // A fixed value whose contentValue is null adds nothing, which leaves the panel empty.
            if (referenceValue.contentValue != null) {
                add(JLabel(referenceValue.contentValue.toString()))
            }
        }
    }
    /**
     * Replaces the content with the chosen constant name as regular content, then notifies the
     * value, the stack parameters and finally the caller, which revalidates.
     */
    private fun updateValue(item: String) {
        referenceValue.content = RegularContent.create(item)
        referenceValue.valueUpdated()
        stackInputParameters.valueChanged(referenceValue)
        actions.revalidateCaller()
    }

}
