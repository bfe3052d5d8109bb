/*
 * Label in the disabled-text colour, with a font two points smaller than the default but the same
 * name and style.
 */
package ai.ixnevio.unit.plugin.ui.component.label

import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import java.awt.Font
import javax.swing.JLabel

class SPCommentLabel(text: String) : JLabel(text) {
    init {
        val originalFont = font
        // A 12-point default font becomes 10-point.
        val newFont = Font(originalFont.name, originalFont.style, font.size - 2)
        font = newFont
        foreground = IxnevioColors.textDisabled()
    }
}
