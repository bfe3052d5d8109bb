/*
 * Puts the root panel's disabledPathsPanel into a DSL row filled horizontally;
 * disabledPathsBottomRow builds the row object and applies it to the given row in one step.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

class DisabledPathsPanelRow(
    private val panel: RootMethodAndPathSelectionPanel
): (Row) -> Unit {
    override fun invoke(row: Row) {
        row.cell(panel.disabledPathsPanel)
            .align(AlignX.FILL)
    }
}

internal fun disabledPathsBottomRow(root: RootMethodAndPathSelectionPanel, row: Row) = DisabledPathsPanelRow(root)(row)
