/*
 * Paints grey hint text inside an empty text component. Components call it from paintComponent
 * after normal painting, so the hint lies on top.
 */
package ai.ixnevio.unit.plugin.ui.input

import com.intellij.ui.JBColor

import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints

import javax.swing.text.JTextComponent

object PlaceHolderDrawer {

    fun draw(component: JTextComponent, placeholder: String?, g: Graphics) {
        // Typing the first character makes the text non-empty, so the hint vanishes.
        if (placeholder.isNullOrEmpty() || component.text.isNotEmpty()) {
            return
        }
        val g2 = g as Graphics2D
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON)
        g2.color = JBColor.GRAY
        // The baseline sits one max ascent plus 3 pixels below the top inset.
        g2.drawString(placeholder, component.insets.left + 7,
                g2.fontMetrics.maxAscent + component.insets.top + 3)
    }
}
