/*
 * A callback that passes a freshly initialized model, the persisted input parameters and the
 * reinit flag to the manager's load routine.
 */
package ai.ixnevio.unit.plugin.managers

internal class ModelLoadedCallback(
    private val manager: TestGenerationManager,
    private val doReinit: Boolean,
) : (ModelInitializedData) -> Unit {
    override fun invoke(result: ModelInitializedData) {
        manager.loadModelCallback(result, manager.inputParametersManager.persisted(), doReinit)
    }
}
