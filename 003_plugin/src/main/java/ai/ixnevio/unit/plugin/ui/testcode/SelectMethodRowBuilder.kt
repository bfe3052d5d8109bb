/*
 * Adds a bold select_method label followed by a comment label. The comment label gives the number
 * of methods found in the test manager's class model. selectMethodRow takes the target row as an
 * argument.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.component.label.SPBoldLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPCommentLabel
import com.intellij.ui.dsl.builder.Row

/**
 * Helper class to build select method row
 *
 */
internal class SelectMethodRowBuilder(
    private val root: RootMethodAndPathSelectionPanel
) {
    operator fun Row.invoke() {
        cell(SPBoldLabel(IxnevioBundle.message("select_method")))
        // classModel and its methods list must both be non-null when the row is built, or the !!
        // below throws. The list size fills the methods_detected message.
        val classModel = root.testManager.classModel
        cell(
            SPCommentLabel(
                IxnevioBundle.message("methods_detected", classModel!!.methods!!.size)
            )
        )
    }
}

internal fun selectMethodRow(root: RootMethodAndPathSelectionPanel, row: Row) =
    with(SelectMethodRowBuilder(root)) { row.invoke() }
