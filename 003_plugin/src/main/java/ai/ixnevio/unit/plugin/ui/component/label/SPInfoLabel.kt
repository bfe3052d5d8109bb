/*
 * Label in the theme's info colour. When background is true, it adds 2-pixel vertical and 3-pixel
 * horizontal padding on an opaque, filled info background.
 */
package ai.ixnevio.unit.plugin.ui.component.label

import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import javax.swing.BorderFactory

class SPInfoLabel(
    text: String,
    background: Boolean = false,
) : SPLabel(text) {
    init {
        foreground = IxnevioColors.textInfo()
        if (background) {
            border = BorderFactory.createEmptyBorder(2, 3, 2, 3)
            isOpaque = true
            setBackground(IxnevioColors.infoBackground())
        }
    }
}
