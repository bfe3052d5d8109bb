/*
 * Builds a custom tab order for a panel: text fields, combo boxes and auto-completion fields
 * anywhere in its tree become stops in child order, cycled by a FocusTraversalPolicy installed on
 * the root. The singleton holds one root and its stop list at a time. apply hooks one shared
 * container listener onto each container it walks, so adding or removing a child there calls
 * reapply, which rebuilds the order from the stored root.
 */
package ai.ixnevio.unit.plugin.ui.taborder

import com.intellij.ui.TextFieldWithAutoCompletion

import java.awt.Component
import java.awt.Container
import java.awt.FocusTraversalPolicy
import java.awt.event.ContainerAdapter
import java.awt.event.ContainerEvent

import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JTextField

object TabOrder {
    private var rootComponent: JComponent? = null
    private var components: List<JComponent> = emptyList()

    private val containerAdapter = object : ContainerAdapter() {
        override fun componentAdded(e: ContainerEvent?) {
            reapply()
        }
        override fun componentRemoved(e: ContainerEvent?) {
            reapply()
        }
    }

    /**
     * With root false the call only collects stops for the recursion; with root true it also
     * stores the panel, saves the list and installs the policy.
     */
    fun apply(panel: Component?, root: Boolean = true): List<Component> {
        addContainerListener(panel)
        if (root) rootComponent = panel as JComponent
        // Text fields and combo boxes are tab stops; any other child is searched recursively
        val focusableChilds = (panel as JComponent).components
                .map { if (it is JTextField || it is JComboBox<*> || it is TextFieldWithAutoCompletion<*>) listOf(it) else apply(it, false) }
                .flatten()
                .filterIsInstance<JComponent>()
        focusableChilds.forEach { it.isRequestFocusEnabled = true }

        if (root) {
            components = focusableChilds
            rootComponent!!.isFocusCycleRoot = true
            rootComponent!!.focusTraversalKeysEnabled = true
            rootComponent!!.isRequestFocusEnabled = true
            // With no stops found the root keeps whatever policy it had before.
            if (components.isNotEmpty()) rootComponent!!.focusTraversalPolicy = buildFocusPolice(focusableChilds)
        }

        return focusableChilds
    }

    fun reapply() {
        apply(rootComponent, true)
    }

    private fun buildFocusPolice(components: List<JComponent>) = object : FocusTraversalPolicy() {
        override fun getComponentAfter(aContainer: Container?, aComponent: Component?): Component? {
            val position = components.indexOfFirst { it == aComponent }
            // A component not in the list gives index -1, so the first stop is returned; from the
            // last stop the result is null.
            return if (position < components.size - 1) components[position + 1] else null
        }
        override fun getComponentBefore(aContainer: Container?, aComponent: Component?): Component? {
            val position = components.indexOfFirst { it == aComponent }
            // From the first stop, or from a component not in the list, the result is null.
            return if (position > 0) components[position - 1] else null
        }
        override fun getFirstComponent(aContainer: Container?): Component {
            return if (components.isNotEmpty()) components[0] else rootComponent!!
        }
        override fun getLastComponent(aContainer: Container?): Component {
            return if (components.isNotEmpty()) components[components.size - 1] else rootComponent!!
        }
        override fun getDefaultComponent(aContainer: Container?): Component = components[0]
    }

    // Registers the shared listener once so that added or removed children rebuild the tab order
    private fun addContainerListener(component: Component?) {
        if (component is Container) {
            if (!component.containerListeners.any { it == containerAdapter }) {
                component.addContainerListener(containerAdapter)
            }
        }
    }
}
