/*
 * An action that empties the dialog's search text area, then asks the project's focus manager to
 * force keyboard focus onto the revisions list component.
 */
package ai.ixnevio.unit.plugin.ui.comparision

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.wm.IdeFocusManager

internal class ClearAndFocusRevisionsAction(private val dialog: TestContentComparisonDialog) : DumbAwareAction() {

  override fun actionPerformed(e: AnActionEvent) {
    val mySearchTextArea = dialog.mySearchTextArea
    mySearchTextArea!!.textArea.text = ""
    val focusManager = IdeFocusManager.getInstance(dialog.myProject)
    focusManager.requestFocus(dialog.myRevisionsList.getComponent(), true)
  }
}
