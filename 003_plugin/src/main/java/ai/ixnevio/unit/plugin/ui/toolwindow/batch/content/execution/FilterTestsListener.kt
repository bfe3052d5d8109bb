/*
 * Callback that receives the shared FilterOptions after any filter change.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.content.execution

internal fun interface FilterTestsListener {

    fun newFilter(options: FilterOptions)

}
