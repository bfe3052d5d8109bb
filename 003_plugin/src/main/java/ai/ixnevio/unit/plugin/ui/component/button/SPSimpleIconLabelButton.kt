/*
 * A borderless, left-aligned icon-and-text button on the basic Swing UI whose background takes the
 * theme's list selection color while hovered and goes back to null on exit or click.
 */
package ai.ixnevio.unit.plugin.ui.component.button

import com.intellij.util.ui.JBUI

import java.awt.Dimension
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.Icon
import javax.swing.JButton
import javax.swing.SwingConstants
import javax.swing.plaf.basic.BasicButtonUI

open class SPSimpleIconLabelButton(buttonLabel: String, defaultIcon: Icon) : JButton(buttonLabel,defaultIcon) {

  init {
    ui = BasicButtonUI.createUI(this)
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
    // Clearing on click drops the highlight even though the pointer is still over the button.
    addActionListener {
      current().background = null
    }
  }

  // The button whose background reacts to hover and clicks; subclasses may redirect it.
  protected open fun current() = this
}
