/*
 * Swaps an ancestor listener for a WrapperAncestorListener around it. A listener that is already a
 * WrapperListener is left alone, so repeated wrapping doesn't nest.
 */
package ai.ixnevio.unit.plugin.error.runtime

import javax.swing.JComponent
import javax.swing.event.AncestorListener

fun wrapAncestorListener(component: JComponent, listener: AncestorListener) {
    if (listener is WrapperListener) {
        return
    }
    val wrapper = WrapperAncestorListener(listener)
    component.removeAncestorListener(listener)
    component.addAncestorListener(wrapper)
}
