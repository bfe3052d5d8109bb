/*
 * Single-method callback that receives a new name after a rename.
 */
package ai.ixnevio.unit.plugin.base

fun interface FileRenamedListener {
    fun fileRenamed(newName: String)
}
