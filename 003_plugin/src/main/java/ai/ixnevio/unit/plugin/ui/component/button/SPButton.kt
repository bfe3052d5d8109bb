/*
 * Flat, left-aligned text button with a hand cursor that paints the theme's list-selection
 * background while hovered. The background is cleared when the pointer leaves and again on click,
 * so a clicked button does not keep the hover colour.
 */
package ai.ixnevio.unit.plugin.ui.component.button

import com.intellij.util.ui.JBUI

import java.awt.Cursor
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.JButton
import javax.swing.plaf.basic.BasicButtonUI

class SPButton(
    buttonLabel: String
) : JButton(buttonLabel) {
    /**
     * Alias for this, because inside the anonymous MouseAdapter this refers to the adapter rather
     * than the button.
     */
    private val current = this
    init {
        this.ui = BasicButtonUI.createUI(this)
        this.horizontalAlignment = LEFT
        this.isBorderPainted = false
        this.isContentAreaFilled = false
        this.cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        addMouseListener(object: MouseAdapter() {
            override fun mouseEntered(e: MouseEvent?) {
                current.background = JBUI.CurrentTheme.List.Selection.background(true)
            }

            override fun mouseExited(e: MouseEvent?) {
                current.background = null
            }
        })
        addActionListener {
            current.background = null
        }
    }
}
