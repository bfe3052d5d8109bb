/*
 * Left-aligned title label that turns bold only under a dark theme; a light theme keeps the
 * default font.
 */
package ai.ixnevio.unit.plugin.ui.component.label

import ai.ixnevio.unit.plugin.ui.theme.ThemeUtil
import java.awt.Font
import javax.swing.JLabel

class SPTitleLabel(text: String) : JLabel(text) {
    init {
        font = if (ThemeUtil.isDark()) font.deriveFont(Font.BOLD) else font
        horizontalAlignment = LEFT
    }
}
