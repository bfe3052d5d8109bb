/*
 * Builds a JComboBox with SwingX autocompletion, a search icon inside its editor field and a
 * renderer that sets the list tooltip. Once the box is decorated, the editor's text field and the
 * popup list are pulled out. The field gets the icon border and an Enter handler that copies the
 * highlighted popup item into the text.
 */
package ai.ixnevio.unit.plugin.ui.component.input.combobox

import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons

import java.awt.event.KeyEvent

import javax.swing.JComboBox
import javax.swing.JList
import javax.swing.JTextField
import javax.swing.border.Border
import javax.swing.border.CompoundBorder
import javax.swing.border.MatteBorder
import javax.swing.plaf.basic.ComboPopup

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator

import java.awt.event.KeyAdapter

/**
 * JComboBox with autocomplete, a search icon in the editor and item tooltips.
 */
class SPAutoCompleteComboBox<T>(items: Array<T>) : JComboBox<T>(items) {
    val current: SPAutoCompleteComboBox<T> = this

    init {
        // Sets the client property the look-and-feel reads to treat the box as a table-cell
        // editor.
        putClientProperty("JComboBox.isTableCellEditor", true)
        // Decorating runs first, and the decorator makes the box editable, so the editor component
        // fetched below is the field used for typing.
        AutoCompleteDecorator.decorate(this)

        // Add icon
        val comboPopup: ComboPopup = getUI().getAccessibleChild(this, 0) as ComboPopup
        // The popup's JList holds the item highlighted by the keyboard or mouse, which the Enter
        // handler reads.
        val options = comboPopup.list as JList<T>
        val textField: JTextField = this.getEditor().getEditorComponent() as JTextField
        val border: Border = textField.getBorder()
        val searchIconBorder: Border = MatteBorder(0, 22, 0, 0, IxnevioIcons.search1())
        // The field's existing border stays outermost and the 22-pixel icon strip is added inside
        // it.
        textField.setBorder(CompoundBorder(border, searchIconBorder))
        setRenderer(ToolTipRenderer())

        // On ENTER, copy the highlighted list item into the text field and select its text
        textField.addKeyListener(object : KeyAdapter() {
            override fun keyPressed(e: KeyEvent) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Null when no item is highlighted; the typed text is then kept, but it is
                    // still selected below.
                    val selected = options.getSelectedValue() as T?
                    if (selected != null) {
                        textField.setText(selected.toString())
                    }
                    // Selecting all lets the next keystroke replace the text.
                    textField.selectAll()
                }
            }
        })
    }
}
