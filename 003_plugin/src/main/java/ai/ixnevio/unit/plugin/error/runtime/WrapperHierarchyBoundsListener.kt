/*
 * Forwards both hierarchy-bounds callbacks to the held listener through CatchError.callWithCatch,
 * so their exceptions are logged and reported, not rethrown.
 */
package ai.ixnevio.unit.plugin.error.runtime

import java.awt.event.HierarchyBoundsListener
import java.awt.event.HierarchyEvent

/**
 * Implementing WrapperListener lets wrapHierarchyBoundsListener recognise and skip an instance
 * that is already wrapped.
 */
class WrapperHierarchyBoundsListener(val listener: HierarchyBoundsListener) :
    HierarchyBoundsListener, WrapperListener {
    override fun ancestorMoved(e: HierarchyEvent) {
        CatchError.callWithCatch { listener.ancestorMoved(e) }
    }

    override fun ancestorResized(e: HierarchyEvent) {
        CatchError.callWithCatch { listener.ancestorResized(e) }
    }
}
