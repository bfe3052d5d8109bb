/*
 * Sentinel list entry shown when the text field holds no matching items.
 */
package ai.ixnevio.unit.plugin.ui.component.input.searchable

class NoItemFound: Option() {
    override fun description(): String {
        return  "noitem"
    }

    override fun orderText(): String {
        return  "noitem"
    }
}
