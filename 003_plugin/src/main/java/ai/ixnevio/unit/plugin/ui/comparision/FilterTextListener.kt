/*
 * Debounces typing in the dialog's search area. Each text change cancels any pending alarm request
 * and schedules applyFilterText 100 ms later. Filtering therefore runs only once typing pauses,
 * and empty text is passed as null.
 */
package ai.ixnevio.unit.plugin.ui.comparision

import com.intellij.openapi.ui.LoadingDecorator
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.DocumentAdapter

import javax.swing.event.DocumentEvent

internal class FilterTextListener
(
  private val dialog: TestContentComparisonDialog,
  private val decorator: LoadingDecorator
) :
  DocumentAdapter() {
  override fun textChanged(e: DocumentEvent) {
    dialog.myAlarm.cancelAllRequests()
    dialog.myAlarm.addRequest(Runnable {
      dialog.applyFilterText(
        StringUtil.nullize(dialog.mySearchTextArea!!.textArea.text), decorator
      )
    }, 100)
  }
}
