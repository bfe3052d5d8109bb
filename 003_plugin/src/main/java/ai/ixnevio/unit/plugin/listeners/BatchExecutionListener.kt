/*
 * Callback contract whose single method, stopExecution, takes no arguments.
 */
package ai.ixnevio.unit.plugin.listeners

interface BatchExecutionListener {
    fun stopExecution()
}
