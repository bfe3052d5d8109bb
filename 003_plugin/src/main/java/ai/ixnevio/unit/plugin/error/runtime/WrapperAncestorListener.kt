/*
 * Forwards each of the three ancestor events to the wrapped listener, every call going through
 * CatchError.callWithCatch; the original stays readable as the listener property.
 */
package ai.ixnevio.unit.plugin.error.runtime

import javax.swing.event.AncestorEvent
import javax.swing.event.AncestorListener

internal class WrapperAncestorListener(val listener: AncestorListener) : AncestorListener, WrapperListener {
    override fun ancestorAdded(e: AncestorEvent) {
        CatchError.callWithCatch { listener.ancestorAdded(e) }
    }

    override fun ancestorRemoved(e: AncestorEvent) {
        CatchError.callWithCatch { listener.ancestorRemoved(e) }
    }

    override fun ancestorMoved(e: AncestorEvent) {
        CatchError.callWithCatch { listener.ancestorMoved(e) }
    }
}
