package ai.ixnevio.unit.plugin.topics

import java.util.EventListener

/**
 * Delivered through IxnevioTopics.RELOAD_IXNEVIO, carrying the name of the class to reload.
 */
interface ReloadIxnevioListener : EventListener {

    /**
     * Raised when the Ixnevio data for a class should be reloaded.
     */
    fun reloadIxnevio(referenceClass: String)
}
