/*
 * Shows a fixed panel holding only the label "void"; each read of component builds a new panel,
 * and revalidate and repopulate do nothing.
 */
package ai.ixnevio.unit.plugin.ui.testcode.input

import ai.ixnevio.unit.plugin.ui.IxnevioComponent

import com.intellij.ui.dsl.builder.panel

import javax.swing.JPanel

class VoidReturn : IxnevioComponent {
    override val component: JPanel
        get() {
            return panel {
                row {
                    label("void")
                }
            }
        }

    override fun revalidate() {}

    override fun repopulate() {}
}
