/*
 * Root of the tree, with no status and no parent, whose copy duplicates the entire tree.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.nodes

import java.util.Collections

class RootNode(description: String) : BaseNode<RootNode>(description, null, null){
    override fun copy(copiedParent: BaseNode<*>?): RootNode {
        // Builds the new root from the description alone; copyBase then carries over the flags.
        val newNode = RootNode(description)
        super.copyBase(newNode)
        // Recursing into each package copies every test and method below it.
        Collections.list(children()).map {(it as BaseNode<PackageNode>).copy(newNode) }.forEach { newNode.add(it) }
        return newNode
    }
}
