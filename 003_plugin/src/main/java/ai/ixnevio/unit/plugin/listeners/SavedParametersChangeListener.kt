/*
 * Fun interface, so a lambda can serve as its single changeAction callback.
 */
package ai.ixnevio.unit.plugin.listeners

fun interface SavedParametersChangeListener {
    fun changeAction()
}
