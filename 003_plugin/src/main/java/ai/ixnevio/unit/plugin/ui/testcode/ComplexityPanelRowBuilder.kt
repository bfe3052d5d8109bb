/*
 * Builds a UI DSL row holding one full-width ComplexityPanel for a method and stores that panel on
 * the root panel. complexityWarningRowOne wraps the Row receiver extension so callers can pass the
 * row as a plain argument.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.core.parser.model.MethodWithPaths
import ai.ixnevio.unit.plugin.ui.testcode.infopanel.ComplexityPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

/**
     * Helper class to build the complexity panel row
     *
     */
    internal class ComplexityPanelRowBuilder(private val root: RootMethodAndPathSelectionPanel, private val methodWithPaths: MethodWithPaths) {
        operator fun Row.invoke() {
            // The new panel replaces whatever root.complexityPanel held before, so only the most
            // recently built row's panel stays reachable through root.
            root.complexityPanel = ComplexityPanel(root.rootContentPanel.component, methodWithPaths)
            // The value is read back with !! because root.complexityPanel is a nullable var on
            // another object, which Kotlin cannot smart-cast.
            cell(root.complexityPanel!!).align(AlignX.FILL)
        }
    }

internal fun complexityWarningRowOne(root: RootMethodAndPathSelectionPanel, methodWithPaths: MethodWithPaths, row: Row) =
    with(ComplexityPanelRowBuilder(root, methodWithPaths)) { row.invoke() }
