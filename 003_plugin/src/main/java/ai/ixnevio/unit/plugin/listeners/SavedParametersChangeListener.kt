package ai.ixnevio.unit.plugin.listeners

/**
 * Implementers react through changeAction when saved parameters change.
 */
interface SavedParametersChangeListener {
    fun changeAction()
}
