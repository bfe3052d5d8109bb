/*
 * Shows a single localized message in the error text colour, in the text pane from InfoPanel. The
 * panel's width stays at 90% of the reference component's width, and its height follows the text's
 * preferred height. It repeats InfoPanel's sizing after the text is inserted and adds a second
 * resize listener that does the same work as the base one.
 */
package ai.ixnevio.unit.plugin.ui.testcode.infopanel

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import java.awt.Dimension
import java.awt.event.HierarchyBoundsAdapter
import java.awt.event.HierarchyEvent
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.text.SimpleAttributeSet
import javax.swing.text.StyleConstants

class CouldNotProcessMethodPanel(referenceComponent: JComponent) : InfoPanel(referenceComponent) {
  private val current: CouldNotProcessMethodPanel

  init {
    current = this
    val couldNotProcessErrorText = IxnevioBundle.message("could_not_process_method")
    textPane!!.styledDocument.apply {
      insertString(0, couldNotProcessErrorText, error())
      setParagraphAttributes(0, length, lineSpacingStyle(), false)
    }
    // Recomputed here because the base class sized the panel while the pane was still empty; for
    // example, a 400-pixel reference width gives 360.
    preferredSize = Dimension((referenceComponent.width * 0.9).toInt(), textPane.preferredSize.height)
    addHierarchyBoundsListener(object : HierarchyBoundsAdapter() {
      override fun ancestorResized(e: HierarchyEvent?) {
        current.preferredSize = Dimension((referenceComponent.width * 0.9).toInt(), textPane.preferredSize.height)
      }
    })
  }

  private fun error(): SimpleAttributeSet = SimpleAttributeSet().apply {
    StyleConstants.setForeground(this, IxnevioColors.textError())
  }

  override fun current(): JPanel {
    return current
  }

  override fun revalidate() {
    if (textPane != null) preferredSize = Dimension((referenceComponent.width * 0.9).toInt(),
        textPane.preferredSize.height)
  }
}
