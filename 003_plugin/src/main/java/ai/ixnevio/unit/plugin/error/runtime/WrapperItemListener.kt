/*
 * Wraps an ItemListener so each item state change reaches it through CatchError.callWithCatch.
 */
package ai.ixnevio.unit.plugin.error.runtime

import java.awt.event.ItemEvent
import java.awt.event.ItemListener

internal class WrapperItemListener(val listener: ItemListener) : ItemListener, WrapperListener {
    override fun itemStateChanged(e: ItemEvent) {
        CatchError.callWithCatch { listener.itemStateChanged(e) }
    }
}
