/*
 * Lays out a two-column grid: a caption row, then one row per input field with its own label on
 * the left and the field on the right. All cells share one reused GridBagConstraints, so insets
 * set for one cell carry into the next until overwritten.
 */
package ai.ixnevio.unit.plugin.ui.testcode.inputStream

import ai.ixnevio.unit.plugin.ui.testcode.input.ValueInputField

import java.awt.Dimension
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets

import javax.swing.JLabel
import javax.swing.JPanel

/**
 * Render the method parameter description and its value
 */
class MethodValueGrid(
    label: String,
    values: MutableList<ValueInputField>,
    customValueLabel: List<String>,
) : JPanel() {


    init {
        val gridLayout = GridBagLayout()
        layout = gridLayout
        val c = GridBagConstraints()

        // The caption row is added only when there are fields, and its left cell is an empty
        // label.
        if (values.isNotEmpty()) {
            c.fill = GridBagConstraints.HORIZONTAL
            c.weightx = 0.01
            c.gridx = 1
            c.gridy = 0
            add(JLabel(), c)
            c.fill = GridBagConstraints.HORIZONTAL
            c.weightx = 0.99
            c.gridx = 2
            c.gridy = 0
            c.insets = Insets(0, 3, 10, 10)
            add(JLabel(label), c)
        }

        for ((i, value) in values.withIndex()) {
            c.fill = GridBagConstraints.HORIZONTAL
            c.gridx = 1
            c.gridy = i + 1
            c.weightx = 0.01
            // customValueLabel needs at least as many entries as values, or this index throws; the
            // fixed 100×15 label size and the weights 0.01 and 0.99 give almost all extra width to
            // the field column.
            val indexLabel = JLabel(customValueLabel[i])
            indexLabel.preferredSize = Dimension(100, 15)
            add(indexLabel, c)
            c.fill = GridBagConstraints.HORIZONTAL
            c.gridx = 2
            c.weightx = 0.99
            c.gridy = i + 1
            c.insets = Insets(0, 3, 5, 10)
            add(value, c)
        }
    }
}
