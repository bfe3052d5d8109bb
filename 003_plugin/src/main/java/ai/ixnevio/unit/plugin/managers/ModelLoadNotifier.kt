/*
 * Wraps a one-shot call that tells a ModelLoadListener the manager's new class model has loaded.
 * indexAfterLoad builds this wrapper and invokes it at once.
 */
package ai.ixnevio.unit.plugin.managers

import ai.ixnevio.unit.plugin.listeners.ModelLoadListener

private class ModelLoadNotifier(private val listener: ModelLoadListener, private val manager: TestGenerationManager, private val result: ModelInitializedData): Function0<Unit> {
    override fun invoke() {
        listener.modelLoaded(
            manager,
            result.newClassModel
        )
    }
}

/**
 * Runs on the caller's thread before returning, and the notifier object is not kept.
 */
internal fun ModelLoadListener.indexAfterLoad(manager: TestGenerationManager, result: ModelInitializedData) =
    ModelLoadNotifier(this, manager, result)()
