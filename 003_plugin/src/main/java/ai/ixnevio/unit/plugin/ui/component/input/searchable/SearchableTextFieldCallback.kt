/*
 * Operations a search behavior uses to read the field's text and items, add items, resize and
 * refresh.
 */
package ai.ixnevio.unit.plugin.ui.component.input.searchable

interface SearchableTextFieldCallback {
    fun currentItems(): MutableList<Option>
    fun addItem(option: Option)
    fun totalItems(): Int
    fun adjustSize()
    fun loadingBorder()
    fun searchBorder()
    fun currentText(): String?
    fun synchronize(showPopupOnFinish: Boolean = true)
}
