/*
 * Fills a UI DSL panel for one method's paths. It adds a buttons row, then a links row, then one
 * TestPathRow per active path, and finally one disabled-paths row if any path is disabled. The
 * rows appear in that order.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.TopGap

/**
 * Helper Class to construct method Paths panel
 *
 */
internal class MethodPathsPanelBuilder(
    private val pathsBeingTested: List<PathBeingTested>,
    private val activeTestCount: Int,
    private val root: RootMethodAndPathSelectionPanel
) {
    operator fun Panel.invoke() {
        // Both header rows are built before the path rows, whatever the paths contain.
        row {
            val activeTestCountRowBuilder =
                MethodPathsButtonsRow(activeTestCount, root)
            activeTestCountRowBuilder(this)
        }.bottomGap(BottomGap.SMALL)
        row {
            val classInfoRowBuilder =
                MethodPathsLinksRow(root)
            classInfoRowBuilder(this)
        }.bottomGap(BottomGap.SMALL)


        // A path counts as active only if none of the three flags is set.
        val activePaths = pathsBeingTested.filter {
            !it.inputParameters.isDisabled && !it.inputParameters.isDeleted && !it.inputParameters.isIgnoredBySystem
        }
        // Only isDisabled decides membership here. For example, a path with isDisabled and
        // isDeleted both set goes here but not into activePaths. A path with only isDeleted or
        // only isIgnoredBySystem set appears in neither list.
        val disabledPaths = pathsBeingTested.filter { it.inputParameters.isDisabled }

        // Each active path gets its own row with medium gaps above and below. Each row also
        // receives the full list of paths.
        activePaths.forEach { path ->
            row {
                val pathRowBuilder = TestPathRow(root, path, pathsBeingTested)
                pathRowBuilder(this)
            }.bottomGap(BottomGap.MEDIUM).topGap(TopGap.MEDIUM)
        }


        // No disabled-paths row is added when no path is disabled.
        if (disabledPaths.isNotEmpty()) {
            row {
                val disabledPathsRowBuilder = DisabledPathsRowBuilder(root, disabledPaths, pathsBeingTested)
                with(disabledPathsRowBuilder) { invoke() }
            }.bottomGap(BottomGap.MEDIUM).topGap(TopGap.MEDIUM)
        }
    }
}

internal fun methodPathsContent(pathsBeingTested: List<PathBeingTested>, activeTestCount: Int, root: RootMethodAndPathSelectionPanel, p: Panel) =
    with(MethodPathsPanelBuilder(pathsBeingTested, activeTestCount, root)) { p.invoke() }
