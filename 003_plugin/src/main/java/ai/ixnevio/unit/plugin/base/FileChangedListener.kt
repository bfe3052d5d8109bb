/*
 * Callback for a change to one watched VirtualFile.
 */
package ai.ixnevio.unit.plugin.base

import com.intellij.openapi.vfs.VirtualFile

interface FileChangedListener {
    fun fileChanged(file: VirtualFile)
}
