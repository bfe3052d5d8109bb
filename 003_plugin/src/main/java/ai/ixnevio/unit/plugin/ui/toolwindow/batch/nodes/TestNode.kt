/*
 * Test node that sits under a package and holds the lifecycle phase records of one test. It copies
 * its method children when duplicated.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.nodes

import ai.ixnevio.unit.plugin.test.generated.TestExecutionStatus
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.generation.LifecyclePhases

import java.util.Collections

import javax.swing.tree.MutableTreeNode

class TestNode(description: String, status: TestExecutionStatus?, val lifecyclePhases: LifecyclePhases, parent: BaseNode<PackageNode>) : BaseNode<TestNode>(description, status, parent) {
    override fun copy(copiedParent: BaseNode<*>?): TestNode {
        // The copy receives the same LifecyclePhases object, so phase changes made through either
        // node show in both.
        val newNode = TestNode(description, status, lifecyclePhases, copiedParent as BaseNode<PackageNode>)
        super.copyBase(newNode)
        // Method children are copied in order under newNode, and each one needs a non-null status.
        Collections.list(children()).map {(it as BaseNode<MethodNode>).copy(newNode) }.forEach {newNode.add(it as MutableTreeNode?)  }
        return newNode
    }

}
