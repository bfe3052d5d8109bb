package ai.ixnevio.unit.plugin.ui.testcode.collection

import ai.ixnevio.unit.plugin.ui.testcode.input.ValueInputField

import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets

import javax.swing.JLabel
import javax.swing.JPanel

/**
 * The elements of a list, set or array: an index column and a value column under a header naming
 * the element type.
 */
class SingleValueGrid(
    genericType: String,
    values: MutableList<ValueInputField>,
) : JPanel(GridBagLayout()) {

    init {
        val c = GridBagConstraints()
        c.fill = GridBagConstraints.HORIZONTAL
        if (values.isNotEmpty()) {
            c.gridy = 0
            c.gridx = 2
            c.weightx = 0.99
            c.insets = Insets(0, 3, 10, 10)
            add(JLabel(genericType), c)
        }
        for ((i, value) in values.withIndex()) {
            c.gridy = i + 1
            c.gridx = 1
            c.weightx = 0.01
            c.insets = Insets(0, 0, 5, 0)
            add(JLabel("[$i]"), c)
            c.gridx = 2
            c.weightx = 0.99
            c.insets = Insets(0, 3, 5, 10)
            add(value, c)
        }
    }
}
