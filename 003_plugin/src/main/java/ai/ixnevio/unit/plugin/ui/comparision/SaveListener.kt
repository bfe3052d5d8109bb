/*
 * Callback that receives the outcome of saving the edited test content.
 */
package ai.ixnevio.unit.plugin.ui.comparision

interface SaveListener {
  	fun saved(previousTestFileExists: Boolean, numberOfNewLinesAdded: Int)
  	fun failed()
}
