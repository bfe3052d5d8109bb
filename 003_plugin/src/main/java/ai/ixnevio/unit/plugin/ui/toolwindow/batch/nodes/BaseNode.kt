/*
 * Base of the batch tool window's Swing tree nodes, which form a root, package, test and method
 * hierarchy. Each node carries a description, which toString returns as its label, an optional
 * execution status, error and skip flags and a typed parent. Each subclass copies itself in the
 * same order: it builds a node of its own type, then calls copyBase, then copies its children.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.nodes

import ai.ixnevio.unit.plugin.actions.GenerationError
import ai.ixnevio.unit.plugin.test.generated.TestExecutionStatus

import javax.swing.tree.DefaultMutableTreeNode

abstract class BaseNode<T>(
    var description: String,
    var status: TestExecutionStatus? = null,
    val baseParent: BaseNode<*>?,
) : DefaultMutableTreeNode() {

    /**
     * T is the subclass's own type, so copy returns the concrete node; copiedParent becomes the
     * new node's baseParent.
     */
    abstract fun copy(copiedParent: BaseNode<*>? = null) : T

    var generationError: GenerationError? = null
    var timeoutError: Boolean? = null
    var compilationError: Boolean? = null
    var skipped: Boolean? = null
    var isValid: Boolean = true

    override fun toString(): String {
        return description
    }

    // Writes this node's state into the given node
    fun copyBase(source: BaseNode<T>) {
        // Overwrites the target's description and status even though its constructor already set
        // them, so every shared field matches.
        source.description = description
        source.status = status
        source.generationError = generationError
        source.timeoutError = timeoutError
        source.compilationError = compilationError
        source.skipped = skipped
        source.isValid = isValid
    }

}
