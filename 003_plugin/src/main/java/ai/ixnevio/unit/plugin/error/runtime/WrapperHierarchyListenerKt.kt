/*
 * Swaps a plain HierarchyListener on a component for a WrapperHierarchyListener around it; a
 * listener that already implements WrapperListener is left alone, so repeated calls never wrap it
 * twice.
 */
@file:JvmName("WrapperHierarchyListenerKt")

package ai.ixnevio.unit.plugin.error.runtime

import java.awt.Component
import java.awt.event.HierarchyListener

fun wrapHierarchyListener(component: Component, listener: HierarchyListener) {
        when (listener) {
                is WrapperListener -> {}
                else -> {
                        component.removeHierarchyListener(listener)
                        val wrapper = WrapperHierarchyListener(listener)
                        component.addHierarchyListener(wrapper)
                }
        }
}
