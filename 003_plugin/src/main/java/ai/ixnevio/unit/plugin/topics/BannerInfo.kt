/*
 * Holds a banner message, an optional class name, and action labels with their listeners.
 */
package ai.ixnevio.unit.plugin.topics

import java.awt.event.ActionListener

class BannerInfo(
        val referenceClass: String?,
        val message: String,
        val actionMessageList: List<String> = listOf(),
        val actionList: List<ActionListener> = listOf()
)
