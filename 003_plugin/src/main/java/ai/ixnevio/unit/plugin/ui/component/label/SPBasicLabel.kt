/*
 * Plain label whose text takes the theme's info colour at construction.
 */
package ai.ixnevio.unit.plugin.ui.component.label

import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import javax.swing.JLabel

class SPBasicLabel(
    text: String,
) : JLabel(text) {
    init {
        foreground = IxnevioColors.textInfo()
    }
}
