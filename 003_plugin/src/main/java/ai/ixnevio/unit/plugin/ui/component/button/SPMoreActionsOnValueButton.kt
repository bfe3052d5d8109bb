/*
 * Shows a "more" button for a single value, offering only the actions that pass getValidActions as
 * text-only popup items. The button is hidden when no action qualifies at construction. Each click
 * re-filters the actions, builds a fresh panel, and closes the popup after the chosen action runs.
 */
package ai.ixnevio.unit.plugin.ui.component.button

import ai.ixnevio.core.extractor.input.value.IxnevioType
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.unit.plugin.ui.component.button.action.ButtonAction
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import com.intellij.openapi.ui.popup.JBPopupFactory
import java.awt.Dimension
import java.awt.GridLayout
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.plaf.basic.BasicButtonUI

class SPMoreActionsOnValueButton(
  val referenceValue: Value?,
  val actions: List<ButtonAction>
) : SPIconButton(IxnevioIcons.more(), IxnevioIcons.more(), IxnevioIcons.blank()) {
  private val currentButton = this

  init {
    ui = BasicButtonUI()
    isBorderPainted = false
    isOpaque = true
    isContentAreaFilled = false
    // Visibility is worked out once here. The click handler filters again and does nothing if the
    // result is empty.
    isVisible = getValidActions().isNotEmpty()


    currentButton.addActionListener {
      val validActions = getValidActions()
      if (validActions.isEmpty()) return@addActionListener

      val container = JPanel()
      container.layout = GridLayout(validActions.size, 1)

      val popup = JBPopupFactory.getInstance().createComponentPopupBuilder(container, null)
        .setMinSize(Dimension(100, 30))
        .createPopup()

      val items = validActions.map { action ->
        val popupMenuItem = SPPopupItemButton(action.text)
        popupMenuItem.addActionListener {
          action.actionPerformed()
          popup.cancel()
        }
        popupMenuItem
      }

      items.forEach { container.add(it) }

      // The popup opens directly below the clicked button, taken from the event source.
      popup.showUnderneathOf(it.source as JButton)
    }
    turnofHighlight()
  }

  private fun getValidActions(): List<ButtonAction> {
    // An unconditional action is always kept. A conditional one is dropped when referenceValue is
    // null or has the UNKNOWN type. For example, a conditional action with a null value is hidden.
    return actions.filter { currentAction ->
      !(currentAction.conditional && (
          !currentAction.conditional ||
            referenceValue == null ||
            referenceValue.ixnevioType == IxnevioType.UNKNOWN ))
    }
  }
}
