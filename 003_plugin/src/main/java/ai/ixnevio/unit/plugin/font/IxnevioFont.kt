/*
 * Sets a chosen font and size on a Swing component tree and keeps setting them on children added
 * later. The public apply overloads store the font and size in shared object state, and the
 * private apply then walks the tree. One shared ContainerAdapter runs the same walk, with the
 * stored state, whenever a container gains a child.
 */
package ai.ixnevio.unit.plugin.font

import java.awt.Component
import java.awt.Container
import java.awt.Font
import java.awt.event.ContainerAdapter
import java.awt.event.ContainerEvent

import javax.swing.JComponent

object IxnevioFont {
    private var currentFont: Font? = null
    /**
     * When null, each component keeps its own size; only the three-argument apply sets it, and the
     * two-argument apply leaves it unchanged.
     */
    private var currentFontSize: Int? = null

    fun apply(panel: Component, newFontSize: Int, font: Font? = null) {
        currentFontSize = newFontSize
        currentFont = font
        apply(panel)
    }

    private val containerAdapter = object : ContainerAdapter() {
        override fun componentAdded(e: ContainerEvent?) {
            IxnevioFont.apply(e!!.component)
        }
    }

    fun apply(panel: Component, font: Font? = null) {
        currentFont = font
        apply(panel)
    }

    private fun apply(panel: Component) {
        addContainerListener(panel) // make sure we do not miss newly created children components
        if (panel !is JComponent) return
        panel.font = newFontSize((currentFont ?: panel.font), currentFontSize ?: panel.font.size)
        panel.components.forEach { ch: Component ->
            ch.font = newFontSize((currentFont ?: ch.font), currentFontSize ?: ch.font.size)
            addContainerListener(ch) // make sure we do not miss newly created children components
            apply(ch)
        }
    }

    private fun addContainerListener(component: Component) {
        if (component is Container) {
            // avoid duplicates
            if (component.containerListeners.none { it == containerAdapter }) {
                // The check above compares against this one adapter instance, so each container
                // gets it at most once however many times the walk runs.
                component.addContainerListener(containerAdapter)
            }
        }
    }

    private fun newFontSize(original: Font, size: Int): Font {
        return Font(original.name, original.style, size)
    }

    /**
     * Returns the same font two points smaller; for example, a 12-point font becomes a 10-point
     * font.
     */
    fun comment(original: Font): Font {
        return Font(original.name, original.style, original.size - 2)
    }
}
