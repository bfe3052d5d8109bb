/*
 * Pairs a display description with optional content; only the description is shown as text.
 */
package ai.ixnevio.unit.plugin.actions

class GenerationInfo(
    val description: String,
    val content: String? = null
) {
    override fun toString(): String {
        return description
    }
}
