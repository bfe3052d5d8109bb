package ai.ixnevio.unit.plugin.base

/**
 * Receives only the new name as a plain string.
 */
interface FileRenamedListener {
    fun fileRenamed(newName: String)
}
