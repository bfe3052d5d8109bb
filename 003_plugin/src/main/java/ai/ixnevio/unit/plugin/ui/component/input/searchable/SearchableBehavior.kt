/*
 * Pluggable search strategy: it supplies the renderer, the item cap and the ordering, and it fills
 * the field through its callback.
 */
package ai.ixnevio.unit.plugin.ui.component.input.searchable

import javax.swing.ListCellRenderer

interface SearchableBehavior {
    fun init(callback: SearchableTextFieldCallback)
    fun initialSearch(initialText: String?)
    fun maxItems(): Int
    fun itemRenderer(): ListCellRenderer<Option>
    fun search(showPopupOnFinish: Boolean = false)
    fun sort(items: List<Option>): List<Option>
}
