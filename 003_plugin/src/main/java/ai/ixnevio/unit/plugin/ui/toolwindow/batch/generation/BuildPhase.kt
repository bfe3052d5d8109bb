/*
 * Build step record that flags whether compilation reported errors.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.generation

class BuildPhase : Phase() {
    var compilationErrors: Boolean = false
}
