/*
 * Saves the right-hand editor's text as the generated test and reports the outcome. Before saving,
 * it records whether a test file already existed and how many lines were added. Once saving
 * starts, the dialog is closed on every path. It then calls onSave.saved with those values, or
 * onSave.failed when save returns false or throws.
 */
package ai.ixnevio.unit.plugin.ui.comparision

import com.intellij.openapi.editor.Editor

internal class PersistTestAction
(
  private val dialog: TestContentComparisonDialog
) : () -> Unit {
  override fun invoke() {
    val previousTestFileExists: Boolean = dialog.generatedTest.hasTestFile()
    val editor: Editor = dialog.findRightEditor()!!
    val document = editor.document
    val numberOfNewLinesAdded: Int = dialog.getNumberOfLinesAdded(previousTestFileExists, document)
    try {
      val test = dialog.generatedTest
      val content = document.text
      val result: Boolean = test.save(content)

      dialog.close()

      if (result)
        dialog.onSave.saved(previousTestFileExists, numberOfNewLinesAdded)
      else
        dialog.onSave.failed()
    } catch (e: Exception) {
      dialog.close()
      dialog.onSave.failed()
    }
  }
}
