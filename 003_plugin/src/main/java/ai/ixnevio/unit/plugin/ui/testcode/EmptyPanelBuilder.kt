package ai.ixnevio.unit.plugin.ui.testcode

import com.intellij.ui.dsl.builder.Panel

/**
 * Build empty panel
 *
 */
internal object EmptyPanelBuilder : Panel.() -> Unit {
    /**
     * Adds no rows, so applying it leaves the panel empty.
     */
    override fun Panel.invoke() {
        // no code
    }
}
