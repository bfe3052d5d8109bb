/*
 * Models a class offered as a searchable option, identified by simple name plus package. The
 * description shows the package-qualified name, while ordering uses only the simple name. Equality
 * and hashing compare both names.
 */
package ai.ixnevio.unit.plugin.ui.component.input.searchable.inheritance

import ai.ixnevio.unit.plugin.ui.component.input.searchable.Option

open class InheritanceClass(val className: String, val packageName: String) : Option() {

    private fun fullName() = "$packageName.$className"

    override fun description(): String {
        return fullName()
    }

    override fun orderText(): String {
        return className
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Because runtime classes are compared, an InheritanceClass never equals a
        // SuggestedInheritanceClass with the same names.
        if (javaClass != other?.javaClass) return false

        other as InheritanceClass

        if (className != other.className) return false
        if (packageName != other.packageName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = className.hashCode()
        result = 31 * result + packageName.hashCode()
        return result
    }
}
