/*
 * Builds a text field showing a fixed icon at its left edge inside a themed line border, and draws
 * an optional placeholder after normal painting.
 */
package ai.ixnevio.unit.plugin.ui.component.input

import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.input.PlaceHolderDrawer

import com.intellij.ui.components.JBTextField

import java.awt.Graphics

import javax.swing.BorderFactory
import javax.swing.Icon
import javax.swing.border.Border
import javax.swing.border.CompoundBorder
import javax.swing.border.MatteBorder

class SPIconTextField(private val icon: Icon, private val placeholder: String? = null) : JBTextField() {
    init {
        // The line border is outermost and the icon strip sits inside it, so the icon appears
        // within the outline.
        setBorder(CompoundBorder(BorderFactory.createLineBorder(IxnevioColors.textFieldBorder()), iconBorder()))
    }

    override fun paintComponent(g: Graphics) {
        super.paintComponent(g)
        PlaceHolderDrawer.draw(this, placeholder, g)
    }

    private fun iconBorder(): Border {
        // The icon is tiled over a 20-pixel strip on the left only; the top, bottom and right
        // insets are zero.
        return MatteBorder(0, 20, 0, 0, icon)
    }
}
