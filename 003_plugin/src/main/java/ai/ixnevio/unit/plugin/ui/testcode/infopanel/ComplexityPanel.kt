/*
 * Renders advice about a method's cyclomatic complexity into the read-only text pane that
 * InfoPanel creates and sizes. The constructor appends styled runs in order: a bold title, the
 * complexity description coloured by level, an intro line and two bulleted tips. It then applies
 * line spacing over every paragraph. Each style helper returns a new attribute set, so no style
 * object is shared between runs.
 */
package ai.ixnevio.unit.plugin.ui.testcode.infopanel

import ai.ixnevio.core.parser.model.Complexity
import ai.ixnevio.core.parser.model.MethodWithPaths
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import com.intellij.util.ui.JBFont
import java.awt.Color
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.text.AttributeSet
import javax.swing.text.SimpleAttributeSet
import javax.swing.text.StyleConstants

class ComplexityPanel(referenceComponent: JComponent, methodWithPaths: MethodWithPaths) :
  InfoPanel(referenceComponent) {

  /**
   * Assigned after InfoPanel's init has run; current() returns it so that InfoPanel's resize
   * listener can resize this panel.
   */
  private val current: ComplexityPanel = this
  init {
    val lineBreak = "\n"
    val bullet = "\u25CF"
    val space = " "
    val title = "The Cyclomatic Complexity of your method is"
    val complexity = " ${methodWithPaths.complexity.description} "
    val intro = "The complex codes are harder to test." +
        " You should refactor to reduce complexity. These are ways to make code more testable:"
    val firstPoint = "Use Factory or Strategy design patters instead of many if/else or switch/case statements"
    val secondPoint = "Use the Single Responsibility principle for extracting a piece of code to other methods" +
        " and reduce the method for just one responsibility"
    // The first insert goes at offset 0; each later one goes at the document's current length, so
    // the runs appear in the order written.
    textPane!!.styledDocument.apply {
      insertString(0, title + space, titleStyle())
      insertString(length, complexity, complexityStyle(methodWithPaths))
      insertString(length, lineBreak, null)
      insertString(length, intro, null)
      insertString(length, lineBreak, null)
      insertString(length, bullet, bulletStyle())
      insertString(length, space.repeat(2), null)
      insertString(length, firstPoint, null)
      insertString(length, lineBreak, null)
      insertString(length, bullet, bulletStyle())
      insertString(length, space.repeat(2), null)
      insertString(length, secondPoint, null)
      insertString(length, lineBreak, null)
      // Runs last so that the range 0..length covers all inserted text; passing false merges the
      // spacing into the existing paragraph attributes instead of replacing them.
      setParagraphAttributes(0, length, lineSpacingStyle(), false)
    }
  }

  override fun current(): JPanel {
    return current
  }

  private fun bulletStyle(): AttributeSet {
    return SimpleAttributeSet().apply {
      // Integer division, so a 13-point label font gives 6-point bullets.
      StyleConstants.setFontSize(this, JBFont.label().size / 2)
    }
  }

  private fun titleStyle(): SimpleAttributeSet {
    return SimpleAttributeSet().apply {
      StyleConstants.setFontSize(this, JBFont.label().size)
      StyleConstants.setBold(this, true)
    }
  }

  private fun complexityStyle(methodWithPaths: MethodWithPaths): SimpleAttributeSet {
    // Only HIGH gets the error colour; every other level falls back to the warning colour.
    val fontColor: Color =
        if (methodWithPaths.complexity == Complexity.HIGH) IxnevioColors.textError()
        else IxnevioColors.textWarning()
    return SimpleAttributeSet().apply {
      StyleConstants.setFontSize(this, JBFont.label().size)
      StyleConstants.setBold(this, true)
      StyleConstants.setForeground(this, fontColor)
    }
  }
}
