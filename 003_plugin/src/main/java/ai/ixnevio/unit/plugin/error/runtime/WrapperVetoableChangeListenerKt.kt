/*
 * Replaces a plain VetoableChangeListener on a JComponent with a WrapperVetoableChangeListener
 * around it, removing the original first so it is not notified twice; WrapperListener instances
 * are skipped.
 */
@file:JvmName("WrapperVetoableChangeListenerKt")

package ai.ixnevio.unit.plugin.error.runtime

import java.beans.VetoableChangeListener

import javax.swing.JComponent

internal fun wrapVetoableChangeListener(component: JComponent, listener: VetoableChangeListener) {
        when (listener) {
                is WrapperListener -> {}
                else -> {
                        component.removeVetoableChangeListener(listener)
                        val wrapper = WrapperVetoableChangeListener(listener)
                        component.addVetoableChangeListener(wrapper)
                }
        }
}
