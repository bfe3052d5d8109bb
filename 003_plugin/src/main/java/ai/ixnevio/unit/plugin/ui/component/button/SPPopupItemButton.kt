/*
 * Builds a borderless, left-aligned popup menu item with text only, a 150 by 25 preferred size and
 * a 10 px left inset. Hovering paints the theme's list-selection background. Leaving the item or
 * clicking it clears the background, so the highlight does not stay on once the item is used.
 */
package ai.ixnevio.unit.plugin.ui.component.button

import com.intellij.util.ui.JBUI
import java.awt.Dimension
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JButton
import javax.swing.SwingConstants
import javax.swing.plaf.basic.BasicButtonUI

class SPPopupItemButton(buttonLabel: String) : JButton(buttonLabel) {
  private val current = this

  init {
    ui = BasicButtonUI.createUI(current)
    preferredSize = Dimension(150, 25)
    horizontalAlignment = SwingConstants.LEFT
    margin = JBUI.insetsLeft(10)
    isBorderPainted = false

    addMouseListener(object : MouseAdapter() {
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
