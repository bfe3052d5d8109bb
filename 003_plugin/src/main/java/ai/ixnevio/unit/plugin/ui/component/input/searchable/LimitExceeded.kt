/*
 * Sentinel list entry appended when the sorted results reach the behavior's maximum count.
 */
package ai.ixnevio.unit.plugin.ui.component.input.searchable

class LimitExceeded: Option() {
    override fun description(): String {
        return "exceeded"
    }

    override fun orderText(): String {
        return "exceeded"
    }
}
