/*
 * Adds the select-all and unselect-all links on the left and the sort control on the right,
 * storing both links on the root panel where the listeners and TestPathRow read them.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.unit.plugin.IxnevioBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

class MethodPathsLinksRow(
    val panel: RootMethodAndPathSelectionPanel
): (Row) -> Unit {
    override fun invoke(row: Row) {
        // links to select all or unselect all
        panel.selectAllLabel =
            row.link(
                IxnevioBundle.message("select_all"),
                SelectAllListener(panel)
            ).align(AlignX.LEFT).component

        panel.unselectAllLabel =
            row.link(
                IxnevioBundle.message("unselect_all"),
                UnselectAllListener(panel)
            ).align(AlignX.LEFT).component

        // pathSortPanel must be set before this runs; otherwise the !! throws.
        row.cell(panel.pathSortPanel?.component!!)
            .align(AlignX.RIGHT)
    }
}
