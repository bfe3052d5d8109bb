/*
 * Reports a dependency download outcome through one of two callbacks: finished or failed.
 */
package ai.ixnevio.unit.plugin.listeners

interface DownloadDependenciesListener {
    fun downloadFinished()
    fun downloadFailed()
}
