/*
 * Bundles an input component with its value, shared actions and extra button actions, plus flags
 * that default to false, except stretch, which defaults to true.
 */
package ai.ixnevio.unit.plugin.ui.testcode.input

import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.unit.plugin.ui.component.button.action.ButtonAction
import javax.swing.JComponent

data class ExtraOptions(
  val component: JComponent,
  val value: Value,
  val actions: InputParameterCommonActions,
  val extraActions: List<ButtonAction>,
  val isParameter: Boolean = false,
  val isVerification: Boolean = false,
  val allowRaiseException: Boolean = false,
  val stretch: Boolean = true
)
