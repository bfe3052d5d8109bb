/*
 * A modal task that cannot be cancelled and builds the diff request for the comparison dialog.
 * Inside a read action and CatchError.callWithCatch, it moves progress through the left and right
 * revision stages. It then builds a SimpleDiffRequest from the model title, the dialog's left and
 * right contents, the file name and the label "New". The request is stored both on the dialog and
 * in requestRef for the caller.
 */
package ai.ixnevio.unit.plugin.ui.comparision

import ai.ixnevio.unit.plugin.error.runtime.CatchError

import com.intellij.diff.requests.ContentDiffRequest
import com.intellij.diff.requests.SimpleDiffRequest
import com.intellij.history.integration.ui.models.FileDifferenceModel
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref

internal class VirtualDifferenceTask
(
  private val requestRef: Ref<ContentDiffRequest?>,
  private val model: FileDifferenceModel,
  private val dialog: TestContentComparisonDialog,
  project: Project?,
  title: String
) : Task.Modal(project, title, false) {
  
  override fun run(i: ProgressIndicator) {
    // Determinate mode, so fraction updates on this indicator show as a filling bar.
    i.isIndeterminate = false
    val application = ApplicationManager.getApplication()
    application.runReadAction(Runnable {
      CatchError.callWithCatch {
        val p: TestContentComparisonDialog.RevisionProcessingProgressAdapter =
          TestContentComparisonDialog.RevisionProcessingProgressAdapter(i)
        p.processingLeftRevision()
        p.processingRightRevision()
        val request = SimpleDiffRequest(model.title, dialog.left, dialog.right, dialog.myFile.name, "New")
        dialog.diffRequest = request

        requestRef.set(request)
      }
    })
  }
}
