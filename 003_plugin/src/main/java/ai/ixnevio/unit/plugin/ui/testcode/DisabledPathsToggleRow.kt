/*
 * Builds the header row for disabled tests: a bold localized label on the left and an icon-only
 * button on the right that shows or hides the root panel's disabledPathsPanel. The button's
 * selected flag stands for that panel's visibility and picks the icon, so the two must start in
 * step.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import javax.swing.JButton
import javax.swing.JLabel

class DisabledPathsToggleRow(
    private val panel: RootMethodAndPathSelectionPanel
): (Row) -> Unit {
    override fun invoke(row: Row) {
        row.cell(
            JLabel(IxnevioBundle.message("disabled_tests"))
        ).align(AlignX.LEFT)
            .bold()

        val button  = JButton(IxnevioIcons.scrollUp())
        // The disabled paths panel starts visible, so the toggle starts selected.
        button.isSelected = true
        // Neither fill nor border is painted, so only the icon shows.
        button.isContentAreaFilled = false
        button.isBorderPainted = false
        // Each click flips the flag and then applies it: selected shows the panel with the
        // scroll-up icon, unselected hides it with scroll-down.
        button.addActionListener {
            button.isSelected = !button.isSelected
            panel.disabledPathsPanel.isVisible = button.isSelected
            button.icon = if (button.isSelected) {
                IxnevioIcons.scrollUp()
            } else {
                IxnevioIcons.scrollDown()
            }
        }
        row.cell(button)
            .align(AlignX.RIGHT)
            .bold()
    }
}

internal fun disabledPathsTopRow(root: RootMethodAndPathSelectionPanel, row: Row) = DisabledPathsToggleRow(root)(row)
