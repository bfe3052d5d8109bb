/*
 * A combo box offering the actions from an InputParameterCommonActions under a select-value
 * prompt, and running the matching action when the user picks one. Dispatch compares each picked
 * item's message with localized bundle texts, so an action runs only if its message equals one of
 * those texts; the prompt and any other message do nothing. Like SPActionValueComboBox, it sizes
 * itself to 200 by 35 and reapplies the IxnevioBorder border on every revalidate.
 */
package ai.ixnevio.unit.plugin.ui.testcode.input

import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.component.input.ui.SPComboBoxUI
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.event.ItemEvent
import javax.swing.BorderFactory
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.plaf.basic.BasicComboBoxRenderer

class SPValueActionComboBox(
    referenceInputParameter: InputParameter?,
    actions: InputParameterCommonActions
) :
    JComboBox<ComboBoxValueAction>() {
    private val current = this
    private val defaultBorder = BorderFactory.createEmptyBorder()

    init {
        minimumSize = Dimension(200, 35)
        preferredSize = Dimension(200, 35)
        // An ignored parameter disables the box; a null reference parameter leaves it enabled.
        if (referenceInputParameter?.isIgnored() == true) {
            isEnabled = false
        }
        renderer = object : BasicComboBoxRenderer() {
            override fun getListCellRendererComponent(
                list: JList<*>?,
                value: Any?,
                index: Int,
                isSelected: Boolean,
                cellHasFocus: Boolean
            ): Component {
                val userObjectValue = (value as ComboBoxValueAction)
                val contentPanel = JPanel().apply {
                    layout = BorderLayout()
                    // Index -1 renders the closed box's own display with no left padding; popup
                    // rows get a left indent of 10.
                    border = BorderFactory.createEmptyBorder(0, if (index < 0) 0 else 10, 0, 10)
                }

                val iconMessagePanel = JPanel().apply {
                    layout = FlowLayout(FlowLayout.LEFT)
                    isOpaque = false
                }

                userObjectValue.icon?.let {
                    iconMessagePanel.add(JLabel(userObjectValue.icon))
                }
                iconMessagePanel.add(JLabel(userObjectValue.message))
                contentPanel.add(iconMessagePanel, BorderLayout.CENTER)

                // Only items flagged default get the trailing arrow, and only in the popup. The
                // icon switches to its hover form on the highlighted row.
                if (userObjectValue.default && index >= 0) {
                    val icon = if (isSelected) IxnevioIcons.nextHover() else IxnevioIcons.next()
                    contentPanel.add(JLabel(icon), BorderLayout.EAST)
                }
                if (isSelected) {
                    contentPanel.background = list!!.selectionBackground
                    contentPanel.foreground = list.selectionForeground
                } else {
                    contentPanel.background = list!!.background
                    contentPanel.foreground = list.foreground
                }
                return contentPanel
            }
        }
        // Added first, so an empty list selects this prompt before the listener exists and no
        // action fires during construction.
        addItem(ComboBoxValueAction(IxnevioBundle.message("select_value")))

        actions.getActions().forEach {
            addItem(it)
        }
        // Only SELECTED events act; the DESELECTED event for the previous item is ignored, so each
        // pick runs at most one action.
        addItemListener {
            if (it.stateChange == ItemEvent.SELECTED) {
                // Matching is by display text, so these branches depend on the action messages
                // coming from the same bundle keys.
                when ((it.item as ComboBoxValueAction).message) {
                    IxnevioBundle.message("mock_class") -> actions.doMockStaticAction()
                    IxnevioBundle.message("real_class") -> actions.doRealCallAction()
                    IxnevioBundle.message("mock_object") -> actions.doMockAction()
                    IxnevioBundle.message("new_collection") -> actions.doCollectionAction()
                    IxnevioBundle.message("new_input_stream") -> actions.doInputStreamAction()
                    IxnevioBundle.message("stub_object") -> actions.doStubAction()
                    IxnevioBundle.message("null_value") -> actions.doNullAction()
                    IxnevioBundle.message("not_null_value") -> actions.doNotNullAction()
                    IxnevioBundle.message("raise_exception") -> actions.doExceptionAction()
                    IxnevioBundle.message("any_parameter") -> actions.doAnyAction()
                    IxnevioBundle.message("mock_method") -> actions.doMockMethodAction()
                    IxnevioBundle.message("static_value") -> actions.doStaticAction()
                }
            }
        }
        // The revalidate() at the end of init replaces this border with the one from
        // IxnevioBorder.
        border = defaultBorder
        val ui = SPComboBoxUI()
        this.ui = ui
        revalidate()
    }

    override fun revalidate() {
        // The superclass constructor calls revalidate() before current is assigned
        current?.let {
            border = IxnevioBorder.getComboBox(it, defaultBorder)
        }
        super.revalidate()
    }
}
