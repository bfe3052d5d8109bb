/*
 * Button that draws itself as a filled rounded rectangle with centred text, in place of the
 * standard button painting.
 */
package ai.ixnevio.unit.plugin.ui.component.rounded

import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import javax.swing.JButton

class SPRoundedButton(
    private val backGroundColor: Color,
    private val foreGroundColor: Color,
    text: String ) :
    JButton(text) {
 /**
  * Overrides paint without calling super.paint, so the look-and-feel background and border are
  * never drawn.
  */
 override fun paint(g: Graphics)
    {
        val g2 = g as Graphics2D
        g2.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON
        )
        g2.color = backGroundColor
        g2.fillRoundRect(
                0,
                0,
                width - 1,
                height - 1,
                10,
                10
        )

    //Text Content preparation for button.
    val fontMetrics = g2.getFontMetrics(font)
    val textX = (width - fontMetrics.stringWidth(text)) / 2
    // Centres the baseline: height 30, font height 16 and ascent 12 give (30-16)/2+12 = 19.
    val textY = (height - fontMetrics.height) / 2 + fontMetrics.ascent
    g2.color = foreGroundColor
    g2.drawString(text, textX, textY)
    super.paintComponents(g) //Paints any child components on top.
}
}
