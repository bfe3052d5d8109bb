/*
 * Wraps four integer gaps in UnscaledGaps, applies them to a UI DSL cell, and returns the
 * customized cell.
 */
package ai.ixnevio.versionspecific

import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.gridLayout.UnscaledGaps

class PlatformCommonFacade {
    fun customize(cell: Cell<*>, top: Int, left: Int, bottom: Int, right: Int): Cell<*> {
        return cell.customize(UnscaledGaps(top, left, bottom, right))
    }
}
