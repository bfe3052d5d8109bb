// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.ui.components.ActionLink
import java.awt.event.ActionEvent
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel

/** A horizontal line of cells in a panel. */
interface Row {
  fun <T : JComponent> cell(component: T): Cell<T>

  fun <T : JComponent> scrollCell(component: T): Cell<T>

  fun label(text: String): Cell<JLabel>

  fun text(text: String): Cell<JEditorPane>

  fun comment(comment: String): Cell<JEditorPane>

  fun icon(icon: Icon): Cell<JLabel>

  fun button(text: String, actionListener: (event: ActionEvent) -> Unit): Cell<JButton>

  fun link(text: String, action: (ActionEvent) -> Unit): Cell<ActionLink>

  fun browserLink(text: String, url: String): Cell<ActionLink>

  fun actionButton(action: AnAction): Cell<JButton>

  fun panel(init: Panel.() -> Unit): Panel

  fun visible(isVisible: Boolean): Row

  fun resizableRow(): Row

  fun topGap(topGap: TopGap): Row

  fun bottomGap(bottomGap: BottomGap): Row
}
