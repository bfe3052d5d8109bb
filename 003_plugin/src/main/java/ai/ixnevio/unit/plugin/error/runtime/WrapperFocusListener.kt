/*
 * Passes focus-gained and focus-lost events to the wrapped listener, each inside
 * CatchError.callWithCatch; the wrapped instance is readable as listener.
 */
package ai.ixnevio.unit.plugin.error.runtime

import java.awt.event.FocusEvent
import java.awt.event.FocusListener

internal class WrapperFocusListener(val listener: FocusListener) : FocusListener, WrapperListener {
    override fun focusGained(e: FocusEvent) {
        CatchError.callWithCatch { listener.focusGained(e) }
    }

    override fun focusLost(e: FocusEvent) {
        CatchError.callWithCatch { listener.focusLost(e) }
    }
}
