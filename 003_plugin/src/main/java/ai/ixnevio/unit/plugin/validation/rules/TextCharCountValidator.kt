package ai.ixnevio.unit.plugin.validation.rules

import ai.ixnevio.unit.plugin.IxnevioBundle
import javax.swing.JComponent
import javax.swing.text.JTextComponent

fun textCharCountValidator(): (JComponent) -> List<String> {
    // Component must be a JTextComponent, or the cast throws ClassCastException.
    return { component ->
        val text = (component as JTextComponent).text

         // TODO: remove Magic numbers (250)
        // make reusable for other similar char count restricted fields
        if (text.length > 250) {
            listOf(IxnevioBundle.message("invite_message_char_overflow.regexp", 250))
        } else {
            // An empty list means valid; exactly 250 characters still passes.
            emptyList()
        }
    }
}
