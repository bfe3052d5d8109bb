/*
 * Passes each state change to the wrapped listener through CatchError.callWithCatch; the original
 * stays exposed as listener.
 */
package ai.ixnevio.unit.plugin.error.runtime

import javax.swing.event.ChangeEvent
import javax.swing.event.ChangeListener

internal class WrapperChangeListener(val listener: ChangeListener) : ChangeListener, WrapperListener {
    override fun stateChanged(e: ChangeEvent) {
        CatchError.callWithCatch { listener.stateChanged(e) }
    }
}
