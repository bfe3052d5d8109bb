/*
 * Swaps a hierarchy-bounds listener for a WrapperHierarchyBoundsListener around it. Listeners that
 * are already wrapped return early, so repeated passes never double-wrap.
 */
package ai.ixnevio.unit.plugin.error.runtime

import java.awt.Component
import java.awt.event.HierarchyBoundsListener

fun wrapHierarchyBoundsListener(component: Component, listener: HierarchyBoundsListener) {
    if (listener is WrapperListener) {
        return
    }
    val wrapper = WrapperHierarchyBoundsListener(listener)
    component.removeHierarchyBoundsListener(listener)
    component.addHierarchyBoundsListener(wrapper)
}
