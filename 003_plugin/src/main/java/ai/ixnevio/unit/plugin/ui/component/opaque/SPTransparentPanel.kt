/*
 * Transparent panel that lays out its children left to right, left-aligned.
 */
package ai.ixnevio.unit.plugin.ui.component.opaque

import java.awt.FlowLayout
import javax.swing.JPanel

class SPTransparentPanel(): JPanel() {
    init {
        isOpaque = false
        layout = FlowLayout(FlowLayout.LEFT)
    }
}
