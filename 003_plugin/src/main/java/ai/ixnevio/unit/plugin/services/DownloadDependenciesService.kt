/*
 * Runs one background download of the Z3 libraries per project at a time and passes the outcome to
 * the listeners that asked while it ran. Callers who arrive during an active download are only
 * queued. The coroutine started by the first caller gives the queued listeners a finished or
 * failed call.
 */
package ai.ixnevio.unit.plugin.services

import ai.ixnevio.unit.plugin.listeners.DownloadDependenciesListener
import ai.ixnevio.unit.plugin.util.Z3LibManager
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

class DownloadDependenciesService {

    private val log = LoggerFactory.getLogger(DownloadDependenciesService::class.java)
    /**
     * Guards listeners and isDownloading together, so adding a listener and checking the flag
     * cannot interleave with takeListeners.
     */
    private val lock = Object()
    var isDownloading = false
    val listeners = mutableListOf<DownloadDependenciesListener>()


    companion object {
        @JvmStatic
        fun getInstance(project: Project): DownloadDependenciesService {
            return project.getService(DownloadDependenciesService::class.java)
        }
    }

    // Takes the waiting listeners and resets the flag in one step, so the next call starts a
    // fresh download.
    private fun takeListeners(): List<DownloadDependenciesListener> = synchronized(lock) {
        val snapshot = listeners.toList()
        listeners.clear()
        isDownloading = false
        snapshot
    }

    fun download(listener: DownloadDependenciesListener) {
        synchronized(lock) {
            listeners.add(listener)
            if (!isDownloading) {
                isDownloading = true
                // A new scope on the IO dispatcher is created for each download, so nothing here
                // cancels it. An exception is logged and reported as a failure, the same as a
                // false result.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val result = Z3LibManager.downloadZ3Libraries()
                        if (result) {
                            takeListeners().forEach {
                                it.downloadFinished()
                            }
                        } else {
                            takeListeners().forEach {
                                it.downloadFailed()
                            }
                        }

                    } catch (e: Exception) {
                        log.error("Exception downloading ixnevio dependencies", e)
                        takeListeners().forEach {
                            it.downloadFailed()
                        }
                    }
                }

            }
        }
    }
}
