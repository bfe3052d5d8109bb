/*
 * Three overloads, one for each component type with action listeners, each replace a plain
 * listener with a WrapperActionListener around it. Listeners that are already WrapperListener
 * instances stay in place, so repeated passes don't nest wrappers.
 */
package ai.ixnevio.unit.plugin.error.runtime

import java.awt.event.ActionListener
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComboBox

fun wrapActionListener(component: JButton, listener: ActionListener) {
    if (listener is WrapperListener) {
        return
    }
    val wrapper = WrapperActionListener(listener)
    // Removing and then adding moves the listener to the end of the component's list, which can
    // change the order in which listeners are notified.
    component.removeActionListener(listener)
    component.addActionListener(wrapper)
}

fun wrapActionListener(component: JCheckBox, listener: ActionListener) {
    if (listener is WrapperListener) {
        return
    }
    val wrapper = WrapperActionListener(listener)
    component.removeActionListener(listener)
    component.addActionListener(wrapper)
}

fun wrapActionListener(component: JComboBox<*>, listener: ActionListener) {
    if (listener is WrapperListener) {
        return
    }
    val wrapper = WrapperActionListener(listener)
    component.removeActionListener(listener)
    component.addActionListener(wrapper)
}
