/*
 * Base of every phase record, adding only a completion flag.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.generation

abstract class Phase {
    var completed: Boolean = false
}
