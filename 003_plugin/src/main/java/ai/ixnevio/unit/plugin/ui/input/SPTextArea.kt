/*
 * Multi-line text input that draws a placeholder while empty and rebuilds its border from the
 * "JComponent.outline" client property each time it is revalidated.
 */
package ai.ixnevio.unit.plugin.ui.input

import com.intellij.util.ui.JBUI

import java.awt.Graphics

import javax.swing.BorderFactory
import javax.swing.JTextArea

class SPTextArea(private val placeholder: String) : JTextArea() {

    override fun paintComponent(g: Graphics) {
        super.repaint()
        super.paintComponent(g)
        PlaceHolderDrawer.draw(this, placeholder, g)
    }

    override fun revalidate() {
        // "error" or "warning" gives a 2-pixel border in the theme's validator colour. Any other
        // value, or none, gives a 1-pixel search-field border. The property change only shows
        // after revalidate runs.
        var outlineBorder = when (getClientProperty("JComponent.outline")) {
            "error" -> BorderFactory.createLineBorder(JBUI.CurrentTheme.Validator.errorBorderColor(),
                        2)
            "warning" -> BorderFactory.createLineBorder(JBUI.CurrentTheme.Validator.warningBorderColor(),
                        2)
            else -> BorderFactory.createLineBorder(JBUI.CurrentTheme.BigPopup.searchFieldBorderColor())
        }
        border = outlineBorder
        super.revalidate()
    }
}
