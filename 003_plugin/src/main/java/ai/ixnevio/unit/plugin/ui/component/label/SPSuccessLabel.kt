/*
 * Label in the theme's success colour. Passing background adds 2- and 3-pixel padding and paints
 * an opaque success background behind the text.
 */
package ai.ixnevio.unit.plugin.ui.component.label

import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import javax.swing.BorderFactory

class SPSuccessLabel(text: String, background: Boolean = false) : SPLabel(text) {
    init {
        foreground = IxnevioColors.textSuccess()
        if (background) {
            border = BorderFactory.createEmptyBorder(2, 3, 2, 3)
            isOpaque = true
            setBackground(IxnevioColors.successBackground())
        }
    }
}
