/*
 * Builds a popup menu item with an icon and text, styled and highlighted the same way as
 * SPPopupItemButton but built on SPSimpleIconLabelButton. The init block and both listeners reach
 * the button through current(), which this class overrides to return the instance itself. Hover
 * sets the list-selection background, and leaving the item or clicking it clears that background
 * again.
 */
package ai.ixnevio.unit.plugin.ui.component.button

import com.intellij.util.ui.JBUI
import java.awt.Dimension
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.SwingConstants
import javax.swing.plaf.basic.BasicButtonUI

class SPPopupItemWithIconButton(icon: Icon, buttonLabel: String) :
  SPSimpleIconLabelButton(buttonLabel, icon) {

  override fun current(): SPSimpleIconLabelButton {
    return this
  }

  init {
    ui = BasicButtonUI.createUI(current())
    preferredSize = Dimension(150, 25)
    horizontalAlignment = SwingConstants.LEFT
    margin = JBUI.insetsLeft(10)
    isBorderPainted = false

    addMouseListener(object : MouseAdapter() {
      override fun mouseEntered(e: MouseEvent?) {
        current().background = JBUI.CurrentTheme.List.Selection.background(true)
      }

      override fun mouseExited(e: MouseEvent?) {
        current().background = null
      }
    })

    addActionListener {
      current().background = null
    }
  }

}
