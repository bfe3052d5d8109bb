/*
 * Swaps a focus listener for a WrapperFocusListener around it, unless it is already a
 * WrapperListener or a DefaultCaret, which both stay registered unchanged.
 */
package ai.ixnevio.unit.plugin.error.runtime

import java.awt.Component
import java.awt.event.FocusListener
import javax.swing.text.DefaultCaret

fun wrapFocusListener(component: Component, listener: FocusListener) {
    if (listener is WrapperListener) {
        return
    }
    if (listener is DefaultCaret) {
        // carets are left unwrapped
        return
    }
    val wrapper = WrapperFocusListener(listener)
    component.removeFocusListener(listener)
    component.addFocusListener(wrapper)
}
