/*
 * Two overloads, one for buttons and one for combo boxes, replace a plain ItemListener with a
 * WrapperItemListener around it and skip listeners that already implement WrapperListener.
 */
@file:JvmName("WrapperItemListenerKt")

package ai.ixnevio.unit.plugin.error.runtime

import java.awt.event.ItemListener

import javax.swing.AbstractButton
import javax.swing.JComboBox

internal fun wrapItemListener(component: AbstractButton, listener: ItemListener) {
        when (listener) {
                is WrapperListener -> {}
                else -> {
                        // The original is removed before the wrapper is added, so it is not called
                        // twice, once directly and once through the wrapper.
                        component.removeItemListener(listener)
                        val wrapper = WrapperItemListener(listener)
                        component.addItemListener(wrapper)
                }
        }
}

internal fun wrapItemListener(component: JComboBox<*>, listener: ItemListener) {
        when (listener) {
                is WrapperListener -> {}
                else -> {
                        component.removeItemListener(listener)
                        val wrapper = WrapperItemListener(listener)
                        component.addItemListener(wrapper)
                }
        }
}
