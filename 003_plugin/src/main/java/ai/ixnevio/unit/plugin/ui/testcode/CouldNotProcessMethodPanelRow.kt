/*
 * Places a CouldNotProcessMethodPanel in a Kotlin UI DSL row, stretched to fill it both
 * horizontally and vertically.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.unit.plugin.ui.testcode.infopanel.CouldNotProcessMethodPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.Panel

class CouldNotProcessMethodPanelRow(
    private val panel: CouldNotProcessMethodPanel
): (Row) -> Unit {
    override fun invoke(row: Row) {
        row.cell(panel)
            .align(AlignX.FILL)
            .align(AlignY.FILL)
    }
}

internal fun couldNotProcessRow(panel: CouldNotProcessMethodPanel, p: Panel) {
    // Adds a new row to the given panel and fills it at once with the wrapped panel.
    p.row { CouldNotProcessMethodPanelRow(panel)(this) }
}
