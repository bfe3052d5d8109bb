/*
 * Holds an optional icon, a message and a default flag for one combo-box entry, which displays as
 * its message.
 */
package ai.ixnevio.unit.plugin.ui.testcode.input

import javax.swing.Icon

data class ComboBoxValueAction(
    val icon: Icon? = null,
    val message: String,
    val default: Boolean
) {
    constructor(
        message: String
    ) : this(null, message, false)

    override fun toString(): String {
        return message
    }
}
