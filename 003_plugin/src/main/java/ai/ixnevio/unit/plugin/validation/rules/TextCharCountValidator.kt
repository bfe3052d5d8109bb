/*
 * Builds a validator that returns one localized message when a text component's text exceeds the
 * invite character limit, else none.
 */
package ai.ixnevio.unit.plugin.validation.rules

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.util.Constants.Companion.MAX_INVITE_CHAR_COUNT
import javax.swing.JComponent
import javax.swing.text.JTextComponent

fun textCharCountValidator(): (JComponent) -> List<String> {
    // The component must be a JTextComponent, or the cast throws ClassCastException.
    return { component ->
        val text = (component as JTextComponent).text

        // TODO: make reusable for other similar char count restricted fields
        if (text.length > MAX_INVITE_CHAR_COUNT) {
            listOf(IxnevioBundle.message("invite_message_char_overflow.regexp", MAX_INVITE_CHAR_COUNT))
        } else {
            // Text exactly at the limit is accepted.
            emptyList()
        }
    }
}
