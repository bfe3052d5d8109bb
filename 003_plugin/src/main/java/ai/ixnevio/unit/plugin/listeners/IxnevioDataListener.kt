/*
 * Callback with one no-argument method; it does not say which file was deleted.
 */
package ai.ixnevio.unit.plugin.listeners

interface IxnevioDataListener {
    fun inputParametersFileDeleted()
}
