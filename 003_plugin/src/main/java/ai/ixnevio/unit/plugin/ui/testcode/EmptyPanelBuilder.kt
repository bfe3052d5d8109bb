/*
 * Supplies a Panel extension with no body, so methodComplexityEmpty adds nothing to the panel.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import com.intellij.ui.dsl.builder.Panel

/**
 * Build empty panel
 *
 */
internal object EmptyPanelBuilder {
    operator fun Panel.invoke() {
        // no code
    }
}

internal fun methodComplexityEmpty(panel: Panel) = with(EmptyPanelBuilder) { panel.invoke() }
