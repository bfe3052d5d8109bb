/*
 * Label in the theme's warning colour. With background on, it gets the same 2-by-3 pixel padding
 * and an opaque warning-coloured fill.
 */
package ai.ixnevio.unit.plugin.ui.component.label

import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import javax.swing.BorderFactory

class SPWarningLabel(text: String, background: Boolean = false) : SPLabel(text) {
    init {
        foreground = IxnevioColors.textWarning()
        if (background) {
            border = BorderFactory.createEmptyBorder(2, 3, 2, 3)
            isOpaque = true
            setBackground(IxnevioColors.warningBackground())
        }
    }
}
