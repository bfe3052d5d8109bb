// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui.dsl.builder

import javax.swing.JLabel

/** Rows laid out top to bottom. */
interface Panel {
  fun row(label: String, init: Row.() -> Unit): Row

  fun row(label: JLabel? = null, init: Row.() -> Unit): Row

  fun indent(init: Panel.() -> Unit)

  fun buttonsGroup(init: Panel.() -> Unit)

  fun align(align: Align): Panel
}
