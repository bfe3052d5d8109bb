/*
 * Creates the batch-generation tool window with one Execution tab. Through Manager, other code can
 * find, add, select and remove a Summary tab by its display name. Contents are found by matching
 * displayName against the shared tab constants, so the names given when a tab is created must
 * match the names used in lookups. Manager requires the tool window to be registered under ID and
 * to already hold the Execution content; otherwise its lookups throw.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch

import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentFactory
import com.intellij.ui.content.ContentManager

class BatchGenerationViewToolWindow : ToolWindowFactory, DumbAware {

    override fun init(toolWindow: ToolWindow) {
        toolWindow.stripeTitle = "Ixnevio"
    }

    /**
     * Only the Execution tab is created here; the Summary tab is added later through Manager.
     */
    override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
        val mainPanel = BatchGenerationExecutionViewPanel(project)
        val execution = ContentFactory.getInstance()
            .createContent(mainPanel, executionTab, true)
        toolWindow.contentManager.addContent(execution)
    }

    object Manager {

        /**
         * first throws NoSuchElementException when no Execution content exists.
         */
        fun getExecutionPanel(project: Project): BatchGenerationExecutionViewPanel {
            return getContentManager(project).contents.first {
                it.displayName == executionTab
            }.component as BatchGenerationExecutionViewPanel
        }


        /**
         * Does nothing if no Summary tab has been added yet.
         */
        fun activateSummaryPanel(project: Project) {
            val summaryContent = getContent(project).third
            if (summaryContent != null) {
                getContentManager(project).setSelectedContent(summaryContent)
            }
        }

        private fun getSummaryPanel(project: Project): BatchGenerationSummaryViewPanel? {
            val summaryContent =getContentManager(project).contents.firstOrNull {
                it.displayName == summaryTab
            }
            return summaryContent?.component as BatchGenerationSummaryViewPanel?
        }

        /**
         * Always enables the summary button on the execution panel. A second call returns the
         * existing summary panel instead of adding a duplicate tab.
         */
        fun addSummaryContent(project: Project): BatchGenerationSummaryViewPanel {
            val (contentManager, executionContent, summaryContent) = getContent(project)
            val executionViewPanel = executionContent.component as BatchGenerationExecutionViewPanel
            executionViewPanel.enableViewSummary()
            return if (summaryContent == null) {
                val summaryPanel = BatchGenerationSummaryViewPanel(project)
                val summary = ContentFactory.getInstance()
                    .createContent(summaryPanel, summaryTab, true)
                contentManager.addContent(summary)
                summaryPanel
            } else {
                getSummaryPanel(project)!!
            }
        }

        /**
         * The removed content is disposed, so a later addSummaryContent builds a new summary
         * panel.
         */
        fun removeSummaryContent(project: Project) {
            val (contentManager, executionContent, summaryContent) = getContent(project)
            val executionViewPanel = executionContent.component as BatchGenerationExecutionViewPanel
            executionViewPanel.disableViewSummary()
            if (summaryContent != null) {
                contentManager.removeContent(summaryContent, true)
            }
        }

        /**
         * Returns the content manager, the Execution content, which must exist, and the Summary
         * content, or null when that tab is absent.
         */
        private fun getContent(project: Project): Triple<ContentManager, Content, Content?> {
            val contentManager = getContentManager(project)
            val executionContent = contentManager.contents.firstOrNull {
                it.displayName == executionTab
            }
            val summaryContent = contentManager.contents.firstOrNull {
                it.displayName == summaryTab
            }
            return Triple(contentManager, executionContent!!, summaryContent)
        }

        /**
         * Throws when no tool window with ID is registered for the project.
         */
        fun getToolWindow(project: Project) = ToolWindowManager.getInstance(project)
            .getToolWindow(ID)!!

        private fun getContentManager(project: Project) =
            getToolWindow(project).contentManager
    }

}
