package ai.ixnevio.unit.plugin.validation.rules

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.util.Constants.Companion.MAX_INVITE_COUNT
import ai.ixnevio.unit.plugin.validation.EmailValidator
import javax.swing.JComponent
import javax.swing.text.JTextComponent

fun inviteEmailValidator(): (JComponent) -> List<String>{
    return {
        val emailIdsString = (it as JTextComponent).text
        val emailIds = emailIdsString.split(",", " ", "\n", ";").filter { it.isNotEmpty() }
        // Over MAX_INVITE_COUNT addresses reports only the count and skips the per-address checks.
        if(emailIds.size> MAX_INVITE_COUNT) listOf(IxnevioBundle.message("invite_count_overflow.regexp", MAX_INVITE_COUNT))
        else {
            // First entry is the header message; invalid addresses follow it
            val invalidEmailIds = mutableListOf(IxnevioBundle.message("invalid_emails"))
            val emailValidator = EmailValidator.getInstance()
            emailIds.forEach{
                if(!emailValidator.isValid(it)) invalidEmailIds.add(it)
            }
            if(invalidEmailIds.size>1) invalidEmailIds else emptyList()
        }
    }
}
