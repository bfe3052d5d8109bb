/*
 * Routes batches of virtual file system changes from the project message bus to listeners
 * registered for each VirtualFile. Registering fills a map from file to listener list. The
 * subscription made at construction reads that map after every batch, and disconnect ends both the
 * subscription and the registrations.
 */
package ai.ixnevio.unit.plugin.base

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.util.messages.MessageBusConnection

class FileChangeBus(val project: Project) {
    /**
     * Kept so that disconnect can end the VFS_CHANGES subscription made in init.
     */
    private val connection : MessageBusConnection = project.messageBus.connect()

    /**
     * This map is public and mutable, and the bulk listener in init reads it, so any entry added
     * here is notified on the next batch.
     */
    val virtualFileListeners = mutableMapOf<VirtualFile, MutableList<FileChangedListener>>()

    init {
        connection.subscribe(VirtualFileManager.VFS_CHANGES, object : BulkFileListener {
            override fun after(events: List<VFileEvent>) {
                virtualFileListeners.forEach{ entry ->
                    val relevantEvents = events.filter { it.file == entry.key }
                    // Only whether the filtered list is empty is checked, so three events for one
                    // file in a batch still call each of its listeners once.
                    if(relevantEvents.isNotEmpty()){
                        entry.value.forEach{ listener ->
                            listener.fileChanged(entry.key)
                        }

                    }
                }

            }
        })
    }

    fun addVirtualFileChangeListener(virtualFile: VirtualFile, listener: FileChangedListener){
        // A listener that equals one already registered for the file is skipped, so no listener is
        // notified twice.
        if(virtualFileListeners.containsKey(virtualFile)){
            val listeners = virtualFileListeners[virtualFile] ?: emptyList()
            if(!listeners.contains(listener)){
                virtualFileListeners[virtualFile]!!.add(listener)
            }
        } else{
            virtualFileListeners[virtualFile] = mutableListOf(listener)
        }
    }

    /**
     * Removing the last listener leaves an empty list under that file key.
     */
    fun removeVirtualFileChangeListener(virtualFile: VirtualFile, listener: FileChangedListener){
        if(virtualFileListeners.containsKey(virtualFile)){
            val listeners = virtualFileListeners[virtualFile] ?: emptyList()
            if(listeners.contains(listener)){
                virtualFileListeners[virtualFile]!!.remove(listener)
            }
        }
    }

    /**
     * After this call no more batches arrive, and earlier registrations are gone.
     */
    fun disconnect() {
        connection.disconnect()
        virtualFileListeners.clear()
    }
}
