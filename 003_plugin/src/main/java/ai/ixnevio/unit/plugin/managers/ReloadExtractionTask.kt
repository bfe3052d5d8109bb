/*
 * Starts a model extraction from inside a coroutine scope. The result goes to a
 * ReloadResultHandler that shares the same dialog reference, so the handler can close that dialog.
 */
package ai.ixnevio.unit.plugin.managers

import ai.ixnevio.unit.plugin.ui.dialog.ModelExtractionDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

private class ReloadExtractionTask(
    private val manager: TestGenerationManager,
    private val modelExtractionDialog: Ref.ObjectRef<ModelExtractionDialog>,
) {
    suspend fun CoroutineScope.extract() {
        manager.extractModel(
            ReloadResultHandler(
                manager,
                modelExtractionDialog,
            ),
        )
    }
}
