/*
 * Package node that sits between the root and its test nodes, and copies its whole subtree when
 * duplicated.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.nodes

import ai.ixnevio.unit.plugin.test.generated.TestExecutionStatus

import java.util.Collections

import javax.swing.tree.MutableTreeNode

class PackageNode(description: String, status: TestExecutionStatus?, parent: BaseNode<RootNode>) : BaseNode<PackageNode>(description,
    status, parent) {
    override fun copy(copiedParent: BaseNode<*>?): PackageNode {
        val newNode = PackageNode(description, status, copiedParent as BaseNode<RootNode>)
        super.copyBase(newNode)
        // Each child copies itself with newNode as baseParent and is added in the original order,
        // so the result is a deep copy of the subtree. The original children stay attached to this
        // node.
        Collections.list(children()).map {(it as BaseNode<TestNode>).copy(newNode) }.forEach { newNode.add(it as MutableTreeNode?) }
        return newNode
    }

}
