/*
 * Label in the theme's error colour. With background set, it also gets 2-pixel vertical and
 * 3-pixel horizontal padding and a filled error background.
 */
package ai.ixnevio.unit.plugin.ui.component.label

import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import javax.swing.BorderFactory

class SPErrorLabel(text: String, background: Boolean = false) : SPLabel(text) {
    init {
        foreground = IxnevioColors.textError()
        if (background) {
            border = BorderFactory.createEmptyBorder(2, 3, 2, 3)
            // JLabel paints its background only when opaque, so without this the colour would not
            // show.
            isOpaque = true
            setBackground(IxnevioColors.errorBackground())
        }
    }
}
