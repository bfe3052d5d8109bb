/*
 * Renders list cells as usual and also sets the list's tooltip to the text of the value being
 * rendered.
 */
package ai.ixnevio.unit.plugin.ui.component.input.combobox

import java.awt.Component

import javax.swing.DefaultListCellRenderer
import javax.swing.JList

class ToolTipRenderer : DefaultListCellRenderer() {

    override fun getListCellRendererComponent(list: JList<*>, value: Any, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
        val rendererComponent = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus)
        // The tooltip is set on the list itself, not on the cell, so it holds the text of the
        // value rendered last.
        list.toolTipText = value.toString()
        return rendererComponent
    }
}
