/*
 * Walks a Swing component tree and swaps each component's listeners for wrappers that route their
 * callbacks through CatchError. apply recurses into children and attaches one shared
 * ContainerAdapter to every Container, so adding a child later starts a new pass. A client
 * property marks each processed JComponent, and which listener kinds get wrapped depends on the
 * component's type.
 */
package ai.ixnevio.unit.plugin.error.runtime

import com.intellij.ui.components.JBTabbedPane
import java.awt.Component
import java.awt.Container
import java.awt.event.ContainerAdapter
import java.awt.event.ContainerEvent
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JComponent

object IxnevioErrorHandler {
    // check for duplication adding
    private const val errorHandlerProperty = "IxnevioErrorHandler.added"

    fun apply(component: Component) {
        addContainerListener(component)
        // Non-JComponent components get the container adapter but are neither wrapped nor
        // descended into.
        if (component !is JComponent) {
            return
        }

        // wrap all listeners
        wrapperAllListeners(component)
        // apply recursive
        for (child in component.components) {
            // apply(child) repeats this call, and the adapter check inside addContainerListener
            // stops the child from getting the adapter twice.
            addContainerListener(child)
            apply(child)
        }
    }

    private val containerAdapter = object : ContainerAdapter() {
        override fun componentAdded(e: ContainerEvent?) {
            // ContainerEvent.component is the container that fired, not the added child (that is
            // e.child), so the whole subtree is walked again and wrapperAllListeners skips
            // components that are already marked.
            apply(e!!.component)
        }
    }

    private fun wrapperAllListeners(component: JComponent) {
        if (component.getClientProperty(errorHandlerProperty) != null) {
            return
        }
        // The mark is set before wrapping, so listeners added to this component after its first
        // pass are not wrapped by later passes.
        component.putClientProperty(errorHandlerProperty, true)

        // The listener getters return arrays, so removing and re-adding listeners inside forEach
        // does not disturb the iteration.
        component.keyListeners.forEach { listener ->
            wrapKeyListener(component, listener)
        }
        // This includes containerAdapter itself, because apply added it before calling this
        // method, so the adapter's own callbacks get wrapped too.
        component.containerListeners.forEach { listener ->
            wrapContainerListener(component, listener)
        }
        component.focusListeners.forEach { listener ->
            wrapFocusListener(component, listener)
        }
        component.hierarchyListeners.forEach { listener ->
            wrapHierarchyListener(component, listener)
        }
        component.hierarchyBoundsListeners.forEach { listener ->
            wrapHierarchyBoundsListener(component, listener)
        }
        component.ancestorListeners.forEach { listener ->
            wrapAncestorListener(component, listener)
        }
        component.vetoableChangeListeners.forEach { listener ->
            wrapVetoableChangeListener(component, listener)
        }
        if (component is JButton) {
            component.actionListeners.forEach { listener ->
                wrapActionListener(component, listener)
            }
            component.changeListeners.forEach { listener ->
                wrapChangeListener(component, listener)
            }
            component.itemListeners.forEach { listener ->
                wrapItemListener(component, listener)
            }
        }
        if (component is JCheckBox) {
            component.actionListeners.forEach { listener ->
                wrapActionListener(component, listener)
            }
            component.changeListeners.forEach { listener ->
                wrapChangeListener(component, listener)
            }
            component.itemListeners.forEach { listener ->
                wrapItemListener(component, listener)
            }
        }
        if (component is JComboBox<*>) {
            component.actionListeners.forEach { listener ->
                wrapActionListener(component, listener)
            }
            component.itemListeners.forEach { listener ->
                wrapItemListener(component, listener)
            }
        }
        if (component is JBTabbedPane) {
            component.changeListeners.forEach { listener ->
                wrapChangeListener(component, listener)
            }
        }
    }

    private fun addContainerListener(component: Component) {
        if (component is Container) {
            // Skips containers that already hold the shared adapter itself, comparing by equality.
            if (component.containerListeners.none { it == containerAdapter }) {
                component.addContainerListener(containerAdapter)
            }
        }
    }
}
