/*
 * Builds the border of an input component from its validation outline and its focus. Each public
 * getter passes the component to getBorder, which wraps an outer line around an inner part: the
 * given icon border, or else a 3-pixel empty padding. The outer line is a 2-pixel line in the
 * error or warning colour when the "JComponent.outline" client property is "error" or "warning".
 * When the component has focus it is a 1-pixel line instead, and otherwise it is the caller's
 * default border.
 */
package ai.ixnevio.unit.plugin.ui.testcode.input

import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.JBUI
import javax.swing.BorderFactory
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.border.Border
import javax.swing.border.CompoundBorder

object IxnevioBorder {

  fun getComboBox(comboBox: JComboBox<*>, defaultBorder: Border?): Border? {
    return getBorder(comboBox, null, defaultBorder)
  }

  fun getTextField(textField: JBTextField, defaultBorder: Border?) : Border? {
    return getBorder(textField, null, defaultBorder)
  }

  fun getSearchableTextField(textField: JBTextField, iconBorder: Border?, defaultBorder: Border?) : Border? {
    return getBorder(textField, iconBorder, defaultBorder)
  }

  private fun getBorder(component:JComponent, iconBorder:Border?, defaultBorder: Border?): Border {
    val internalBorderSpacing = BorderFactory.createEmptyBorder(3, 3, 3, 3)

    // The checks run in order, so an error outline wins over a warning, and either one wins over
    // focus.
    return  if (component.getClientProperty("JComponent.outline") == "error") {
      val outer = BorderFactory.createLineBorder(JBUI.CurrentTheme.Validator.errorBorderColor(), 2)
      if (iconBorder != null) {
        CompoundBorder(outer, iconBorder)
      } else {
        CompoundBorder(outer, internalBorderSpacing)
      }
    } else if (component.getClientProperty("JComponent.outline") == "warning") {
      val outer = BorderFactory.createLineBorder(JBUI.CurrentTheme.Validator.warningBorderColor(), 2)
      if (iconBorder != null) {
        CompoundBorder(outer, iconBorder)
      } else {
        CompoundBorder(outer, internalBorderSpacing)
      }
    } else if (component.isFocusOwner) {
      val outer = BorderFactory.createLineBorder(JBUI.CurrentTheme.Link.Foreground.HOVERED, 1)
      if (iconBorder != null) {
        CompoundBorder(outer, iconBorder)
      } else {
        CompoundBorder(outer, internalBorderSpacing)
      }
    } else {
      if (iconBorder != null) {
        CompoundBorder(defaultBorder, iconBorder)
      } else {
        CompoundBorder(defaultBorder, internalBorderSpacing)
      }
    }
  }
}
