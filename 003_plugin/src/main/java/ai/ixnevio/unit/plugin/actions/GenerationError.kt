/*
 * Records a generation failure for one class and renders it as a separator-headed text block.
 */
package ai.ixnevio.unit.plugin.actions

data class GenerationError(
    val className: String,
    val message: String?,
    val stack: String?
) {
    // Constructor without stack
    constructor(className: String, message: String?) : this(className, message, null)

    /**
     * A null message or stack appears as the text null.
     */
    override fun toString(): String {
        var txt = "----------------------------\n"
        txt += className + "\n"
        txt += message + "\n\n\n"
        txt += stack
        return txt
    }
}
