/*
 * Fills a DSL panel with one row per disabled or deleted path, in list order, each given the full
 * path list; an empty list adds no rows.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import com.intellij.ui.dsl.builder.Panel

class DisabledTestPathsPanel(
    private val disabledAndDeletedPaths: List<PathBeingTested>,
    private val testPathPanel: TestPathPanel,
    private val allPaths: List<PathBeingTested>
): (Panel) -> Unit {
    override fun invoke(panel: Panel) {
        disabledAndDeletedPaths.forEach { path ->
            panel.row {
                // Every row here uses the same TestPathPanel, while TestPathRow creates a new one
                // per row.
                DisabledTestPathRow(testPathPanel, path, allPaths)(this)
            }
        }
    }
}

internal fun disabledTestPathContent(disabledAndDeletedPaths: List<PathBeingTested>, testPathPanel: TestPathPanel, allPaths: List<PathBeingTested>, p: Panel) =
    DisabledTestPathsPanel(disabledAndDeletedPaths, testPathPanel, allPaths)(p)
