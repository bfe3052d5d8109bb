package ai.ixnevio.unit.plugin.ui.utils

/**
 * Immutable holder of a target class name and three boolean inclusion flags.
 */
class ClassInfo(
    val targetClass: String,
    val includeChildren: Boolean,
    val includeInterfaces: Boolean,
    val includeAll: Boolean
)
