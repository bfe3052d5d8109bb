// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui.dsl.builder

import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import javax.swing.JComponent
import javax.swing.JLabel

/** One component of a row and how it is placed. */
interface Cell<out T : JComponent> {
  val component: T

  fun align(align: Align): Cell<T>

  fun resizableColumn(): Cell<T>

  fun gap(rightGap: RightGap): Cell<T>

  fun customize(customGaps: UnscaledGaps): Cell<T>

  fun visible(isVisible: Boolean): Cell<T>

  fun bold(): Cell<T>

  fun label(label: String, position: LabelPosition = LabelPosition.LEFT): Cell<T>

  fun label(label: JLabel, position: LabelPosition = LabelPosition.LEFT): Cell<T>

  fun applyToComponent(task: T.() -> Unit): Cell<T>
}
