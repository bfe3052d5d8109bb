/*
 * Holds a package name and its class names for the batch preview. Duplicate names are kept, and
 * `toString` returns the package name.
 */
package ai.ixnevio.unit.plugin.actions.batch

class PackagePreview(val name: String) {
    val classes: MutableList<String> = mutableListOf()  // Mutable to allow adding classes

    fun addClass(className: String) {
        classes.add(className)
    }

    fun getNumberOfClasses(): Int {
        return classes.size
    }

    override fun toString(): String = name
}
