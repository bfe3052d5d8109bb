/*
 * Single-line text field that draws its placeholder hint over normal painting while empty.
 */
package ai.ixnevio.unit.plugin.ui.input

import java.awt.Graphics

import javax.swing.JTextField

class TextFieldWithPlaceHolder(private val placeholder: String) : JTextField() {

    override fun paintComponent(g: Graphics) {
        super.repaint()
        super.paintComponent(g)
        PlaceHolderDrawer.draw(this, placeholder, g)
    }
}
