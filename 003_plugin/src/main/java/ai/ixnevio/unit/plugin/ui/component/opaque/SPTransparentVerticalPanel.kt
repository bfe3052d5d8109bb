/*
 * Open, transparent panel that stacks children vertically, with horizontal and vertical gaps
 * defaulting to zero.
 */
package ai.ixnevio.unit.plugin.ui.component.opaque

import com.intellij.openapi.ui.VerticalFlowLayout
import javax.swing.JPanel

open class SPTransparentVerticalPanel(hGap: Int = 0, vGap: Int = 0) : JPanel() {
    init {
        isOpaque = false
        layout = VerticalFlowLayout(hGap, vGap)
    }
}
