/*
 * An action that forces keyboard focus into the dialog's search text area through the project's
 * IdeFocusManager; it throws if that area is null.
 */
package ai.ixnevio.unit.plugin.ui.comparision

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.wm.IdeFocusManager

internal class FocusSearchTextAction(
  private val dialog: TestContentComparisonDialog
) : DumbAwareAction() {


  override fun actionPerformed(e: AnActionEvent) {
    val focusManager = IdeFocusManager.getInstance(dialog.myProject)
    focusManager.requestFocus(dialog.mySearchTextArea!!.getTextArea(), true)
  }
}
