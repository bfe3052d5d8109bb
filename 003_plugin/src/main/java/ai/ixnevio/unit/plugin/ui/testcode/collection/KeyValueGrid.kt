package ai.ixnevio.unit.plugin.ui.testcode.collection

import ai.ixnevio.unit.plugin.ui.testcode.input.ValueInputField

import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets

import javax.swing.JLabel
import javax.swing.JPanel

/**
 * The entries of a map: a key column and a value column under headers naming their types. The
 * key at position i pairs with the value at position i.
 */
class KeyValueGrid(
    keyType: String,
    contentType: String,
    keys: MutableList<ValueInputField>,
    values: MutableList<ValueInputField>,
) : JPanel(GridBagLayout()) {

    init {
        val c = GridBagConstraints()
        c.fill = GridBagConstraints.HORIZONTAL
        c.weightx = 0.5
        if (values.isNotEmpty()) {
            c.gridy = 0
            c.insets = Insets(0, 3, 10, 10)
            c.gridx = 1
            add(JLabel(keyType), c)
            c.gridx = 2
            add(JLabel(contentType), c)
        }
        for ((i, value) in values.withIndex()) {
            c.gridy = i + 1
            c.insets = Insets(0, 3, 5, 10)
            c.gridx = 1
            add(keys[i], c)
            c.gridx = 2
            add(value, c)
        }
    }
}
