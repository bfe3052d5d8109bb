/*
 * Shows a batch run as a header above a horizontal splitter, with the node tree on the left at 30%
 * of the width and a details pane on the right. Selecting a tree node sends it to the header, and
 * the details pane gets the lifecycle phases of the test that owns the node. Run progress comes in
 * through the public methods, which pass suite status to the header and the tree. init clears all
 * three subpanels and links the header's filter to the tree, so it is called before a run is
 * shown.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch

import ai.ixnevio.unit.plugin.ui.toolwindow.batch.content.execution.DetailsPanel
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.content.execution.HeaderPanel
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.content.execution.TreePanel
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.nodes.MethodNode
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.nodes.TestNode
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.status.SuiteBatchStatus

import com.intellij.ide.ui.LafManagerListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Splitter

import java.awt.BorderLayout

import javax.swing.JPanel

class BatchGenerationExecutionViewPanel(project: Project) : JPanel() {

    private val treeContent: TreePanel
    private val headerPanel: HeaderPanel
    private val detailsPanel: DetailsPanel

    init {
        treeContent = TreePanel(project)
        headerPanel = HeaderPanel(project)
        detailsPanel = DetailsPanel(project)
        val splitter = Splitter(false).apply {
            firstComponent = treeContent
            secondComponent = detailsPanel
            // When the splitter is too narrow for both sides, the details pane keeps its minimum
            // size.
            lackOfSpaceStrategy = Splitter.LackOfSpaceStrategy.HONOR_THE_SECOND_MIN_SIZE
            proportion = 0.30f
        }
        layout = BorderLayout()
        add(headerPanel, BorderLayout.NORTH)
        add(splitter, BorderLayout.CENTER)
        treeContent.addNodeSelectedListener { node ->
            when (node) {
                is TestNode -> {
                    headerPanel.testSelected(node)
                    detailsPanel.testSelected(node.lifecyclePhases)
                }

                is MethodNode -> {
                    // Method nodes carry no phases of their own, so the details pane gets the
                    // phases of the parent test node. The cast requires each method node's parent
                    // to be a TestNode. The header still receives the method node itself.
                    val testNode = node.parent as TestNode
                    headerPanel.testSelected(node)
                    detailsPanel.testSelected(testNode.lifecyclePhases)
                }

                else -> headerPanel.clearTestSelected()
            }
        }
        // Reloads every subpanel on a look-and-feel change. The connection is tied to the project,
        // so it ends when the project is closed.
        ApplicationManager.getApplication().messageBus.connect(project).subscribe(LafManagerListener.TOPIC, LafManagerListener {
            reload()
        })
    }

    fun init() {
        treeContent.clear()
        headerPanel.clear()
        detailsPanel.clear()
        headerPanel.addFilterTestsListener {
            treeContent.updateFilter(it)
        }
    }

    private fun reload() {
        treeContent.reload()
        headerPanel.reload()
        detailsPanel.reload()
    }

    fun enableViewSummary() {
        headerPanel.enableViewSummary()
    }

    fun disableViewSummary() {
        headerPanel.disableViewSummary()
    }

    fun enableStopExecution() {
        headerPanel.enableStopExecution()
    }

    fun disableStopExecution() {
        headerPanel.disableStopExecution()
    }

    fun updateStatus(status: String) {
        headerPanel.updateStatus(status)
    }

    fun updateSuite(suite: SuiteBatchStatus) {
        headerPanel.updateStatus(suite)
        treeContent.updateSuite(suite)
    }

    /**
     * Clears the tree. suiteFinished, by contrast, keeps the tree and only marks it finished.
     */
    fun cancel() {
        headerPanel.cancel()
        treeContent.clear()
    }

    fun suiteFinished(suite: SuiteBatchStatus) {
        updateSuite(suite)
        headerPanel.suiteFinished()
        treeContent.finish()
    }

    /**
     * The final suite status is shown first, and output is written only when saveOutput is true.
     */
    fun finish(suite: SuiteBatchStatus, saveOutput: Boolean) {
        updateSuite(suite)
        if (saveOutput) {
            headerPanel.saveOutputToFile(false)
        }
    }
}
