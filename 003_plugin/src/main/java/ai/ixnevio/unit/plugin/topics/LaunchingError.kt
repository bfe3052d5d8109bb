/*
 * Describes one launch failure of a class, with optional message and stacktrace.
 */
package ai.ixnevio.unit.plugin.topics

data class LaunchingError(
        val referenceClass: String,
        val message: String?=null,
        val stacktrace: String?=null,
        val showMessage: Boolean
)
