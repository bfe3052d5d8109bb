/*
 * Collects setup errors in order and renders them as a numbered HTML list under a banner that
 * gives their count.
 */
package ai.ixnevio.unit.plugin.error.launcher

import ai.ixnevio.unit.plugin.IxnevioBundle

class InitializationErrors {
    private val errors: MutableList<InitializationError> = ArrayList()
    fun add(error: InitializationError) {
        errors.add(error)
    }

    fun hasErrors(): Boolean {
        return errors.isNotEmpty()
    }

    /**
     * Returns the backing list itself, so later add calls show up through it.
     */
    fun get(): List<InitializationError> {
        return errors
    }

    fun toHtmlString(): String {
        val banner = ("""            
            ${IxnevioBundle.message("fix_problems_to_continue", errors.size)}: <br/><br/>
        """).trimIndent()
        // Numbering starts at 1. For example, for two errors where only the second has a link, the
        // result is "1. A  <br/>2. B <a href=…>More</a> <br/>" appended after the banner.
        val s = errors.mapIndexed { i, error ->
            val docsLink = if (error.docsLink != null) "<a href=\"" + error.docsLink + "\">More</a>" else ""
            "${i+1}. ${error.message} $docsLink <br/>"
        }
            .joinTo(StringBuilder(banner), "")
        return s.toString()
    }
}
