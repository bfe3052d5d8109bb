package ai.ixnevio.unit.plugin.models

import ai.ixnevio.core.common.util.ClassUtil

data class FullQualifiedClassNameInfo(val packageName: String?, val simpleName: String) {

    // Factory method to parse a full class name and create a FullQualifiedClassNameInfo object
    companion object {
        fun create(fullClassName: String): FullQualifiedClassNameInfo {
            val packageName = ClassUtil.extractPackageName(fullClassName)
            val className = ClassUtil.extractClassName(fullClassName)
            // The !! throws NullPointerException when no class name can be extracted from the
            // input.
            return FullQualifiedClassNameInfo(packageName, className!!)
        }
    }

    // Return full class name
    fun fullName(): String {
        // A null package gives the bare simple name with no leading dot; "a.b" and "C" give
        // "a.b.C".
        return if (packageName != null) "$packageName.$simpleName" else simpleName
    }

    override fun toString(): String {
        return "FullQualifiedClassNameInfo(packageName=$packageName, simpleName='$simpleName')"
    }
}
