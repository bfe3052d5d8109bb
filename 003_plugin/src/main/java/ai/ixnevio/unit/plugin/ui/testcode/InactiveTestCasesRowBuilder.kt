/*
 * Adds a full-width row with a ViewInactiveTestPanel. The panel is built from the root's project,
 * its inactive-test action and a count of inactive tests. inactiveTestCasesRow takes the row as an
 * argument.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

/**
 * Helper class to build inactive test cases row
 *
 */
internal class InactiveTestCasesRowBuilder(
    private val root: RootMethodAndPathSelectionPanel,
    private val inActiveTestCount: Int
) {
    operator fun Row.invoke() {
        // The count is passed as given, including zero.
        cell(ViewInactiveTestPanel(root.project, root.inactiveTestAction, inActiveTestCount))
            .align(AlignX.FILL)

    }
}

internal fun inactiveTestCasesRow(root: RootMethodAndPathSelectionPanel, inActiveTestCount: Int, row: Row) =
    with(InactiveTestCasesRowBuilder(root, inActiveTestCount)) { row.invoke() }
