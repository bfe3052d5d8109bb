package ai.ixnevio.unit.plugin.ui.component.rounded

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import javax.swing.JPanel

class SPRoundedPanel(private val referencePanel:JPanel, private val color: Color) : JPanel() {
    init {
        layout = BorderLayout()
        add(
            referencePanel,
            BorderLayout.CENTER)
    }
    override fun paint(g: Graphics) {
        val g2=g as Graphics2D
        g2.setRenderingHint(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON
        )
        g2.color=color //This is where we choose the colour for the rounded rectangle.
        //This is where we give the size of the new rounded rectangle - the size of the reference panel
        g2.fillRoundRect(
            0,
            0,
            referencePanel.width,
            referencePanel.height,
            30,
            30
        )
        // paintComponents draws only the wrapped panel's children, so its background never covers
        // the rounded fill.
        referencePanel.paintComponents(g2)
    }
}
