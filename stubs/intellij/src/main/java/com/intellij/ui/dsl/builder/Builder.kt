// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import standin.intellij.ui.PanelImpl

/** Builds a panel with the Kotlin UI DSL. */
fun panel(init: Panel.() -> Unit): DialogPanel {
  val result = DialogPanel(null)
  PanelImpl(result, null).init()
  return result
}
