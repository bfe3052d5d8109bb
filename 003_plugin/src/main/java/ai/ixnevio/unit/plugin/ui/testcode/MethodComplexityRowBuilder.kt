/*
 * Adds a full-width cell holding the component returned by root.renderComplexityWarning for the
 * given method. methodComplexityRow takes the target row as an argument.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.core.parser.model.MethodWithPaths
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

/**
 * Helper class to build method complexity row
 *
 */
internal class MethodComplexityRowBuilder(
    private val root: RootMethodAndPathSelectionPanel,
    private val methodWithPaths: MethodWithPaths
) {
    operator fun Row.invoke() {
        // A new component is requested from root on every build, so rebuilding the row also
        // renders the warning again.
        cell(root.renderComplexityWarning(methodWithPaths)).align(AlignX.FILL)
    }
}

internal fun methodComplexityRow(root: RootMethodAndPathSelectionPanel, methodWithPaths: MethodWithPaths, row: Row) =
    with(MethodComplexityRowBuilder(root, methodWithPaths)) { row.invoke() }
