/*
 * Handles the result of a reload extraction. It queues the closing of the extraction dialog on the
 * UI thread and passes the data to the manager's reload-action load path.
 */
package ai.ixnevio.unit.plugin.managers

import ai.ixnevio.unit.plugin.ui.dialog.ModelExtractionDialog
import com.intellij.openapi.application.ApplicationManager
import kotlin.jvm.internal.Ref

internal class ReloadResultHandler(
    private val manager: TestGenerationManager,
    private val modelExtractionDialog: Ref.ObjectRef<ModelExtractionDialog>,
) : (ModelInitializedData) -> Unit {
    override fun invoke(reloadInitData: ModelInitializedData) {
        val application = ApplicationManager.getApplication()
        // The reference is read when the queued task runs, so a dialog assigned after this call is
        // still closed. A null element is skipped, and close is given 1.
        application.invokeLater { modelExtractionDialog.element?.close(1) }
        // Runs at once, without waiting for the queued close.
        manager.loadModelCallbackFromReloadAction(reloadInitData)
    }
}
