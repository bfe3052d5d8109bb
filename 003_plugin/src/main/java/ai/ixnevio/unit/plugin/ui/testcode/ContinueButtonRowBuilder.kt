/*
 * Adds a right-aligned Continue button to a UI DSL row. Clicking it runs a
 * ContinueButtonActionListener bound to the root panel and the given method.
 * complexityWarningRowThree exposes the builder as a function that takes the row as an argument.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.core.parser.model.MethodWithPaths
import ai.ixnevio.unit.plugin.IxnevioBundle
import com.intellij.collaboration.ui.CollaborationToolsUIUtil
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import javax.swing.JButton

/**
 * Helper class to build the Continue button row
 *
 */
internal class ContinueButtonRowBuilder(
    private val root: RootMethodAndPathSelectionPanel,
    private val methodWithPaths: MethodWithPaths
) {
    operator fun Row.invoke() {
        // The listener is created each time the row is built. It captures root and this
        // methodWithPaths, so a click acts on the method the row was built for.
        val cell = button(
            IxnevioBundle.message("continue"),
            ContinueButtonActionListener(root, methodWithPaths)
        )
        // The cast to JButton lets the component be passed to
        // CollaborationToolsUIUtil.defaultButton.
        CollaborationToolsUIUtil.defaultButton(cell.component as JButton)
        cell.align(AlignX.RIGHT)
    }
}

internal fun complexityWarningRowThree(root: RootMethodAndPathSelectionPanel, methodWithPaths: MethodWithPaths, row: Row) =
    with(ContinueButtonRowBuilder(root, methodWithPaths)) { row.invoke() }
