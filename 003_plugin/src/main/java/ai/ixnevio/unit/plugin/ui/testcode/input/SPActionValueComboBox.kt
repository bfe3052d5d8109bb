/*
 * A combo box that lets the user pick one key from a key-to-value map and reports the chosen key
 * and its mapped value through the callback. Items are built by loadItems, first at construction
 * and again on refreshItems, after setKeyValueMap or setDefaultSelection have changed the fields
 * it reads. Choosing an entry that is not a map key, such as the placeholder, marks the box dirty
 * and draws an error outline, while choosing a key clears it. Each revalidate call reapplies the
 * border from IxnevioBorder.
 */
package ai.ixnevio.unit.plugin.ui.testcode.input

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.component.input.ui.SPComboBoxUI
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import ai.ixnevio.unit.plugin.validation.DirtyState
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
import javax.swing.border.Border
import javax.swing.plaf.basic.BasicComboBoxRenderer

class SPActionValueComboBox(
    private var keyValueMap: Map<String, Any?>,
    private var defaultSelection: String? = null,
    private val callback: (String, Any?) -> Unit,
    private val defaultBorder: Border = BorderFactory.createEmptyBorder(),
    private val initialDirtyState: Boolean = false
) : JComboBox<ComboBoxValueAction>() {

    private val current = this
    private val dirtyState = DirtyState(initialDirtyState)
    private var itemListenerAdded = false
    /**
     * Set while refreshItems rebuilds the list, so selection events fired by removing and
     * re-adding items neither reach the callback nor change the dirty state.
     */
    private var refreshing = false

    init {
        minimumSize = Dimension(200, 35)
        preferredSize = Dimension(200, 35)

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
                    // Index -1 is the closed box's own display, which gets no left padding; popup
                    // rows are indented by 10.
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

                // The trailing arrow shows only on items flagged default, and only inside the
                // popup list.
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
        loadItems()
        // The revalidate() at the end of init replaces this border with the one from
        // IxnevioBorder.
        border = defaultBorder
        val ui = SPComboBoxUI()
        this.ui = ui
        revalidate()
    }

    private fun loadItems() {
        // The first item is either the preset selection or the placeholder prompt, so it becomes
        // the selected item of an empty list.
        if (defaultSelection != null) {
            addItem(ComboBoxValueAction(defaultSelection!!))
        } else {
            addItem(ComboBoxValueAction(IxnevioBundle.message("select_parameter")))
        }

        // Keys equal to the preset selection are skipped so it is not listed twice; for a map of a
        // and b with preset b, the items are b then a.
        keyValueMap.forEach { entry ->
            if (entry.key != defaultSelection) {
                addItem(ComboBoxValueAction(message = entry.key, default = false))
            }
        }
        // The listener is attached only once, after the first items are loaded. The initial
        // selection therefore never triggers the callback, and later refreshes do not stack
        // listeners.
        if (!itemListenerAdded) addItemListener {
            if (it.stateChange == ItemEvent.SELECTED && !refreshing) {
                if (keyValueMap.containsKey((it.item as ComboBoxValueAction).message)) {
                    val message = (it.item as ComboBoxValueAction).message
                    callback(message, keyValueMap[message])
                    clearDirty()
                } else {
                    makeDirty()
                }
            }
        }
        itemListenerAdded = true
    }

    fun refreshItems() {
        refreshing = true
        try {
            removeAllItems()
            loadItems()
        } finally {
            refreshing = false
        }
        revalidate()
    }

    override fun revalidate() {
        // The superclass constructor calls revalidate() before current is assigned
        current?.let {
            border = IxnevioBorder.getComboBox(it, defaultBorder)
        }
        super.revalidate()
    }

    private fun validateComboBox() {
        when (dirtyState.isDirty()) {
            true -> putClientProperty("JComponent.outline", "error")
            false -> putClientProperty("JComponent.outline", null)
        }
        revalidate()
    }

    fun makeDirty() {
        dirtyState.makeDirty()
        validateComboBox()
        revalidate()
    }

    fun clearDirty() {
        dirtyState.clearDirty()
        validateComboBox()
        revalidate()
    }

    fun setKeyValueMap(updatedMap: Map<String, Any?>) {
        keyValueMap = updatedMap
    }

    /**
     * Like setKeyValueMap, this only stores the field; the visible items change on the next
     * refreshItems.
     */
    fun setDefaultSelection(defaultSelection: String?) {
        this.defaultSelection = defaultSelection
    }

    fun isDirty() = dirtyState.isDirty()

}
