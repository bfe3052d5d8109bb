/*
 * Transparent panel stacking its children top to bottom along BoxLayout's page axis.
 */
package ai.ixnevio.unit.plugin.ui.component.opaque

import javax.swing.BoxLayout
import javax.swing.JPanel

class SPTransparentVerticalBoxPanel : JPanel() {
    init {
        isOpaque = false
        layout = BoxLayout(current(), BoxLayout.PAGE_AXIS)
    }


    private fun current() = this
}
