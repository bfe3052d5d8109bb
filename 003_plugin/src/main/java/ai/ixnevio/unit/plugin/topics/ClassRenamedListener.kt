package ai.ixnevio.unit.plugin.topics

import java.util.EventListener

/**
 * Delivered through IxnevioTopics.CLASS_RENAMED, with the old name passed before the new one.
 */
interface ClassRenamedListener : EventListener {

    /**
     * Raised when a class or a Ixnevio file gets renamed.
     */
    fun classRenamed(oldClassName: String, newClassName: String)
}
