/*
 * Method node at the bottom of the tree; its copy has no children and hangs under the given test
 * node.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.nodes

import ai.ixnevio.unit.plugin.test.generated.TestExecutionStatus

class MethodNode(description: String, status: TestExecutionStatus, parent: BaseNode<TestNode>) : BaseNode<MethodNode>(description,
    status, parent) {
    override fun copy(copiedParent: BaseNode<*>?): MethodNode {
        // copy throws if status has been set to null or copiedParent is null, because of the !!
        // and the non-null cast.
        val newNode = MethodNode(this.description, this.status!!, copiedParent as BaseNode<TestNode>)
        super.copyBase(newNode)
        return newNode
    }

}
