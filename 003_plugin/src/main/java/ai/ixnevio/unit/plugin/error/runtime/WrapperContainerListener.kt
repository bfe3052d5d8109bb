/*
 * Forwards component-added and component-removed events to the wrapped container listener, with
 * one CatchError.callWithCatch call per event; the original is kept in listener.
 */
package ai.ixnevio.unit.plugin.error.runtime

import java.awt.event.ContainerEvent
import java.awt.event.ContainerListener

internal class WrapperContainerListener(val listener: ContainerListener) : ContainerListener, WrapperListener {
    override fun componentAdded(e: ContainerEvent) {
        CatchError.callWithCatch { listener.componentAdded(e) }
    }

    override fun componentRemoved(e: ContainerEvent) {
        CatchError.callWithCatch { listener.componentRemoved(e) }
    }
}
