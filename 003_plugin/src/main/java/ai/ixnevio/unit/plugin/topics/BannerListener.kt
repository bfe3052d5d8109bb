package ai.ixnevio.unit.plugin.topics

import java.util.EventListener

/**
 * The warning, info, error and clear topics in IxnevioTopics all use this one listener type.
 */
interface BannerListener : EventListener {

    /**
     * Raised when a new warning on a class is raised.
     */
    fun newWarning(source: BannerInfo)

    /**
     * Raised when a new information on a class is notified.
     */
    fun newInfo(source: BannerInfo)

    /**
     * Raised when a new error on a class is raised.
     */
    fun newError(source: BannerInfo)

    /**
     * Raised when all warning and error notifications are cleared.
     */
    fun clear()
}
