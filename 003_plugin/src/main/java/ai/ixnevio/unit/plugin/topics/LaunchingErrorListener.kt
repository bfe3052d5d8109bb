package ai.ixnevio.unit.plugin.topics

import java.util.EventListener

/**
 * Delivered through IxnevioTopics.LAUNCHING_ERROR_TOPIC, one LaunchingError per call.
 */
interface LaunchingErrorListener : EventListener {

    /**
     * Raised when one or more ixnevio errors occurs.
     */
    fun launchingError(source: LaunchingError)
}
