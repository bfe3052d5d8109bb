package ai.ixnevio.unit.plugin.topics

/**
 * Delivered through IxnevioTopics.BLOCK_UI, which never propagates to parent or child message
 * buses.
 */
interface BlockUIListener {

    /**
     * Raised whenever a long running task blocks the UI
     */
    fun block()

    /**
     * Raised whenever a long running task unblocks the UI
     */
    fun unblock()
}
