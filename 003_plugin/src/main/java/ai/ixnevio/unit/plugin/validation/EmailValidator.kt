/*
 * Shared singleton holding a compiled email regex; isValid returns false for empty input without
 * running the regex.
 */
package ai.ixnevio.unit.plugin.validation

import java.util.regex.Pattern
import kotlin.jvm.JvmStatic

class EmailValidator private constructor(){

    private val pattern: Pattern

    fun isValid(emailAddress:String): Boolean {
        return if (emailAddress.isNotEmpty()) pattern.matcher(emailAddress).matches() else false
    }

    companion object {
        private val emailValidator = EmailValidator()
        @JvmStatic
        fun getInstance(): EmailValidator {return emailValidator }
    }

    init {
        // Requires letters, digits or ._%+- before the @, then dot-separated labels ending in at
        // least two letters.
        pattern = Pattern.compile("^(?=.{1,256})(?=.{1,64}@)[a-zA-Z0-9._%+-]+@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,}${'$'}")
    }
}
