/*
 * Run step record that holds outcomes per tested method.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.generation

class RunPhase : Phase() {
    var methods: List<MethodResult> = emptyList()
}
