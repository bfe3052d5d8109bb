/*
 * Shows one disabled or deleted test path in a DSL row, built by the shared TestPathPanel with
 * false as the last argument, whereas TestPathRow passes true for active paths.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.versionspecific.PlatformCommonFacade
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

class DisabledTestPathRow(
    private val testPathPanel: TestPathPanel,
    private val path: PathBeingTested,
    private val allPaths: List<PathBeingTested>
): (Row) -> Unit {
    override fun invoke(row: Row) {
        row.cell(testPathPanel.createPathPanel(path, allPaths, false).component)
            .align(AlignX.FILL)
            .apply {
                PlatformCommonFacade().customize(this, 20, 0, 10, 0)
            }
    }
}
