/*
 * Draws one fixed image at its natural size, centred in the panel, with the offset clamped to zero
 * so an image larger than the panel is pinned to the top-left corner.
 */
package ai.ixnevio.unit.plugin.ui.component.image

import java.awt.Graphics
import java.awt.Image

import javax.swing.JPanel

class ImagePanel : JPanel {
    private val image: Image

    constructor(image: Image) {
        this.image = image
    }

    override fun paint(g: Graphics) {
        val imageWidth = image.getWidth(null)
        val imageHeight = image.getHeight(null)
        val panelWidth = width
        val panelHeight = height
        // Centring with clamping: a 100-wide panel and a 60-wide image give x = 20, while a
        // 140-wide image gives -20, which becomes 0.
        var x = (panelWidth - imageWidth) / 2
        x = if (x < 0) 0 else x
        var y = (panelHeight - imageHeight) / 2
        y = if (y < 0) 0 else y
        g.drawImage(image, x, y, imageWidth, imageHeight, null)
    }
}
