/*
 * Disables input controls and buttons inside a Swing panel tree and re-enables them later, while
 * keeping new children under the same rules. block and unblock set the shared blocked flag and
 * then walk the tree with execute. The walk stops at each text field, combo box, auto-completion
 * field, searchable field or button and descends into every other child. Every visited container
 * gets one shared listener, so adding a child later runs the same walk over that container. Only
 * components this blocker disabled itself are tracked, and unblock re-enables just those.
 */
package ai.ixnevio.unit.plugin.managers

import ai.ixnevio.unit.plugin.ui.component.input.searchable.SPSearchableTextField

import com.intellij.ui.TextFieldWithAutoCompletion

import java.awt.Component
import java.awt.Container
import java.awt.event.ContainerAdapter
import java.awt.event.ContainerEvent

import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JTextField

class UIBlocker {

    private var rootComponent: JComponent? = null
    private var blocked: Boolean = true
    private val disabledByBlocker = mutableSetOf<JComponent>()

    fun block(panel: Component) {
        blocked = true
        execute(panel)
    }

    fun unblock(panel: Component) {
        blocked = false
        // Only what block disabled is enabled again; components disabled for their own reasons stay so.
        disabledByBlocker.forEach { it.isEnabled = true }
        disabledByBlocker.clear()
        execute(panel)
    }

    /**
     * Returns the collected candidates only on recursive calls; the root call applies blocking and
     * returns an empty list. For example, a panel holding a JButton and a sub-panel with a
     * JTextField yields both, and while blocked both are disabled if they were enabled.
     */
    private fun execute(panel: Component, root: Boolean = true): List<Component> {
        addContainerListener(panel)
        if (panel !is JComponent) return listOf()
        if (root) rootComponent = panel
        val list = panel.components.map {
            val isActionCandidate = it is JTextField ||
                    it is JComboBox<*> ||
                    it is TextFieldWithAutoCompletion<*> ||
                    it is SPSearchableTextField ||
                    it is JButton
            if (isActionCandidate) listOf(it) else execute(it, false)
        }.flatten().filterIsInstance<JComponent>()
        // Components already disabled are not recorded, so unblock leaves them disabled.
        if (root) list.forEach {
            addContainerListener(it)
            if (blocked && it.isEnabled) {
                it.isEnabled = false
                disabledByBlocker.add(it)
            }
        } else return list
        return listOf()
    }

    private val containerAdapter = object : ContainerAdapter() {
        override fun componentAdded(e: ContainerEvent) {
            // The event's component is the container that got the child, so that whole container
            // is walked again as a root.
            execute(e.component)
        }
    }

    private fun addContainerListener(component: Component) {
        if (component is Container) {
            // The identity check stops repeated walks from stacking duplicate listeners on the
            // same container.
            if (component.containerListeners.none { it == containerAdapter }) {
                component.addContainerListener(containerAdapter)
            }
        }
    }
}
