/*
 * Swaps a container listener for a WrapperContainerListener around it. A WrapperListener returns
 * early, so passes over the same container don't nest wrappers.
 */
package ai.ixnevio.unit.plugin.error.runtime

import java.awt.Container
import java.awt.event.ContainerListener

fun wrapContainerListener(component: Container, listener: ContainerListener) {
    if (listener is WrapperListener) {
        return
    }
    val wrapper = WrapperContainerListener(listener)
    component.removeContainerListener(listener)
    component.addContainerListener(wrapper)
}
