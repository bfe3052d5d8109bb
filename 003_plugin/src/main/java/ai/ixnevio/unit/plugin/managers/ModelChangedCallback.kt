/*
 * A callback for a model that has finished initializing after a fingerprint change. It asks the
 * manager whether a reload or review is needed, comparing the in-memory parameters with the
 * persisted ones.
 */
package ai.ixnevio.unit.plugin.managers

internal class ModelChangedCallback(private val manager: TestGenerationManager) :  (ModelInitializedData) -> Unit {
    override fun invoke(result: ModelInitializedData) {
        // Does nothing once the project is disposed, so the manager never works on a closed
        // project.
        if (manager.project.isDisposed) return

        manager.checkReloadOrReviewActionIsNecessary(result, manager.inputParametersManager.currentInMemory(), manager.inputParametersManager.persisted(), fingerprintChanged = true)
    }
}
