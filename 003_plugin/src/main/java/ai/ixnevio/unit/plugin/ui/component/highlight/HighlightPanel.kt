/*
 * Makes a dialog panel highlight as one unit: the pointer entering any tracked component paints
 * every tracked component except SPBasicTextField with the theme hover background and turns on
 * each HighlightItem, and leaving undoes both. The tracked list starts from
 * IxnevioUIUtil.findAllComponents and grows through a container listener on each JPanel, so later
 * children receive the listeners and the current background.
 */
package ai.ixnevio.unit.plugin.ui.component.highlight

import ai.ixnevio.unit.plugin.ui.component.button.HighlightItem
import ai.ixnevio.unit.plugin.ui.component.input.SPBasicTextField
import ai.ixnevio.unit.plugin.ui.utils.IxnevioUIUtil

import com.intellij.openapi.ui.DialogPanel
import com.intellij.util.ui.JBUI

import java.awt.Color
import java.awt.Component
import java.awt.event.ContainerAdapter
import java.awt.event.ContainerEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.MouseListener

import javax.swing.JPanel

class HighlightPanel(val component: DialogPanel) {

  private val allComponents = mutableListOf<Component>()
  /**
   * Null when not hovered; kept so components added mid-hover match their siblings.
   */
  private var currentBackgroundColor: Color? = null

  private val highlighterAdapter = object : MouseAdapter() {
    override fun mouseEntered(e: MouseEvent?) {
      allComponents.toList().forEach {
        if (it !is SPBasicTextField) {
          currentBackgroundColor = JBUI.CurrentTheme.ActionButton.hoverBackground()
          it.background = currentBackgroundColor
          it.revalidate()
        }
        if (it is HighlightItem) {
          it.turnonHighlight()
        }
      }
      component.revalidate()
    }

    override fun mouseExited(e: MouseEvent?) {
      allComponents.toList().forEach {
        if (it !is SPBasicTextField) {
          currentBackgroundColor = null
          it.background = currentBackgroundColor
          it.revalidate()
        }
        if (it is HighlightItem) {
          it.turnofHighlight()
        }
      }
      component.revalidate()
    }
  }

  private val containerAdapter = object : ContainerAdapter() {
    override fun componentAdded(e: ContainerEvent?) {
      val component = e!!.component
      // The added child must be a JPanel or the cast throws; components already tracked are
      // skipped to avoid duplicates.
      val newComponents = IxnevioUIUtil.findAllComponents(component as JPanel).filter { it !in allComponents }
      allComponents.addAll(newComponents)
      addListeners(newComponents)
      newComponents.forEach { it.background = currentBackgroundColor }
    }
  }

  init {
    allComponents.addAll(IxnevioUIUtil.findAllComponents(component))
    addListeners(allComponents)
  }

  /**
   * Reaches only components tracked at this moment; ones added later do not get this listener.
   */
  fun addMouseListener(mouseListener: MouseListener) {
    allComponents.toList().forEach {
      it.addMouseListener(mouseListener)
    }
  }

  /**
   * Membership checks keep the shared adapters from being registered twice on one component.
   */
  private fun addListeners(components: List<Component>) {
    components.toList().forEach {
      if (!it.mouseListeners.contains(highlighterAdapter)) it.addMouseListener(highlighterAdapter)
    }
    components.toList().filterIsInstance<JPanel>().forEach {
      if (!it.containerListeners.contains(containerAdapter)) it.addContainerListener(containerAdapter)
    }
  }

}

/**
 * Calls the supplier once, right away, and wraps its panel.
 */
fun highlight(panelReference: () -> DialogPanel): HighlightPanel {
  val panel = panelReference()
  return HighlightPanel(panel)
}
