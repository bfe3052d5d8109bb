/*
 * Callbacks that ClassUnderTest sends when its class is renamed, changed or deleted.
 */
package ai.ixnevio.unit.plugin.test.source

interface ClassUnderTestChanged {
    fun classRenamed(newClassName: String, oldClassName: String)
    fun fileChanged()
    fun fileDeleted()
}
