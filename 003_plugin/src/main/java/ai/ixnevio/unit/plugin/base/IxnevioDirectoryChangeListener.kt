/*
 * Notified once the watched input parameter directory no longer exists.
 */
package ai.ixnevio.unit.plugin.base

interface IxnevioDirectoryChangeListener {
    fun directoryExcluded()
}
