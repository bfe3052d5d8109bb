/*
 * Wraps a HierarchyListener so each hierarchy change is passed to it inside
 * CatchError.callWithCatch.
 */
package ai.ixnevio.unit.plugin.error.runtime

import java.awt.event.HierarchyEvent
import java.awt.event.HierarchyListener

internal class WrapperHierarchyListener(val listener: HierarchyListener) : HierarchyListener, WrapperListener {

    override fun hierarchyChanged(e: HierarchyEvent) {
        CatchError.callWithCatch { listener.hierarchyChanged(e) }
    }
}
