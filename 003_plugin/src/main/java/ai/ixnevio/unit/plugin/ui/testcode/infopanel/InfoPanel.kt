/*
 * Base for read-only message panels: it owns a non-editable text pane that fills the panel's
 * centre. It keeps the panel's preferred width at 90% of referenceComponent's width and takes the
 * height from the pane. Subclasses fill the pane's document and supply current(), the panel that a
 * resize of any ancestor updates.
 */
package ai.ixnevio.unit.plugin.ui.testcode.infopanel

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.HierarchyBoundsAdapter
import java.awt.event.HierarchyEvent
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTextPane
import javax.swing.text.AttributeSet
import javax.swing.text.SimpleAttributeSet
import javax.swing.text.StyleConstants

abstract class InfoPanel(val referenceComponent: JComponent) : JPanel() {
  protected val textPane: JTextPane?

  init {
    layout = BorderLayout()
    textPane = JTextPane()
    textPane.isEditable = false
    add(textPane, BorderLayout.CENTER)
    textPane.revalidate()
    // toInt truncates: a 333-pixel reference width yields 299.7, so the width is 299.
    preferredSize = Dimension((referenceComponent.width * 0.9).toInt(), textPane.preferredSize.height)
    addHierarchyBoundsListener(object : HierarchyBoundsAdapter() {
      override fun ancestorResized(e: HierarchyEvent?) {
        current().preferredSize = Dimension((referenceComponent.width * 0.9).toInt(), textPane.preferredSize.height)
      }
    })
  }

  abstract fun current(): JPanel

  protected fun lineSpacingStyle(): AttributeSet {
    return SimpleAttributeSet().apply {
      StyleConstants.setLineSpacing(this, 0.8f)
    }
  }

  override fun revalidate() {
    // JPanel's constructor can call this before textPane is assigned
    if (textPane != null) preferredSize = Dimension((referenceComponent.width * 0.9).toInt(), textPane.preferredSize.height)
  }
}
