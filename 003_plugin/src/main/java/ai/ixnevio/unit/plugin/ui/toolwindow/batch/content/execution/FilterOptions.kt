/*
 * Holds the test-list filter state: an optional search text and nullable per-state flags. Only
 * true counts as active, so null and false both mean the flag is off. FilterPathsButton writes
 * these flags and hands the same instance to its listeners.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.content.execution

internal class FilterOptions {

    var text: String? = null

    var passed: Boolean? = null

    var failed: Boolean? = null

    var skipped: Boolean? = null

    var disabled: Boolean? = null

    var notCompiling: Boolean? = null

    var error: Boolean? = null

    fun clear() {
        text = null
        passed = null
        failed = null
        skipped = null
        disabled = null
        notCompiling = null
        error = null
    }

    fun hasAnyFilter(): Boolean {
        // Null or whitespace-only text does not count as a filter.
        return (text?.isNotBlank() == true) || hasAnyStateFilter()
    }

    fun hasAnyStateFilter() = (passed == true || failed == true
            || skipped == true || disabled == true
            || notCompiling == true || error == true)

    override fun toString(): String {
        return "FilterOptions(text=$text, passed=$passed, failed=$failed, skipped=$skipped, " +
                "disabled=$disabled, notCompiling=$notCompiling, error=$error)"
    }

}
