/*
 * Single-method callback taking a selected node, so callers can pass a lambda.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.content.execution

import ai.ixnevio.unit.plugin.ui.toolwindow.batch.nodes.BaseNode

internal fun interface NodeSelectedListener {

    fun testSelected(node: BaseNode<*>)

}
