/*
 * Relays typed, pressed and released key events to the wrapped listener, each through
 * CatchError.callWithCatch, and keeps the original readable as listener, like the other wrapper
 * listeners.
 */
package ai.ixnevio.unit.plugin.error.runtime

import java.awt.event.KeyEvent
import java.awt.event.KeyListener

internal class WrapperKeyListener(val listener: KeyListener) : KeyListener, WrapperListener {
    override fun keyTyped(e: KeyEvent) {
        CatchError.callWithCatch { listener.keyTyped(e) }
    }

    override fun keyPressed(e: KeyEvent) {
        CatchError.callWithCatch { listener.keyPressed(e) }
    }

    override fun keyReleased(e: KeyEvent) {
        CatchError.callWithCatch { listener.keyReleased(e) }
    }
}
