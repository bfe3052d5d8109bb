/*
 * Forwards each action event to the wrapped listener inside CatchError.callWithCatch; the original
 * stays readable as listener.
 */
package ai.ixnevio.unit.plugin.error.runtime

import java.awt.event.ActionEvent
import java.awt.event.ActionListener

internal class WrapperActionListener(val listener: ActionListener) : ActionListener, WrapperListener {
    override fun actionPerformed(e: ActionEvent) {
        CatchError.callWithCatch { listener.actionPerformed(e) }
    }
}
