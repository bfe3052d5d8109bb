/*
 * Base for a button action: optional icon, text, a conditional flag and the callback.
 */
package ai.ixnevio.unit.plugin.ui.component.button.action

import javax.swing.Icon

abstract class ButtonAction(val icon: Icon?, val text: String, val conditional: Boolean = false) {
  constructor(text: String, conditional: Boolean = false) : this(null, text, conditional)

  abstract fun actionPerformed()
}
