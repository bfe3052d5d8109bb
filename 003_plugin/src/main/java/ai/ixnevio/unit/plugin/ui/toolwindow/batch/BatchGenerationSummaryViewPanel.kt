/*
 * Shows the results of a finished suite as a header above a splitter, with a status pane at 30% of
 * the width and a details pane. suiteFinished pushes the same suite status into all three
 * subpanels. A look-and-feel subscription, held in lafConnection, makes them reload. It is dropped
 * when the panel leaves the component hierarchy, and when the panel comes back it is restored and
 * the subpanels reload at once.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch

import ai.ixnevio.unit.plugin.ui.toolwindow.batch.content.summary.DetailsPanel
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.content.summary.HeaderPanel
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.content.summary.StatusPanel
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.status.SuiteBatchStatus

import com.intellij.ide.ui.LafManagerListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Splitter
import com.intellij.util.messages.MessageBusConnection

import java.awt.BorderLayout

import javax.swing.JPanel

class BatchGenerationSummaryViewPanel(val project: Project) : JPanel() {

    private val statusPanel: StatusPanel
    private val detailsPanel: DetailsPanel
    private val headerPanel: HeaderPanel
    /**
     * Null exactly while the panel is detached; addNotify uses this to decide whether to subscribe
     * again.
     */
    private var lafConnection: MessageBusConnection? = null

    init {
        statusPanel = StatusPanel()
        detailsPanel = DetailsPanel(project)
        headerPanel = HeaderPanel()
        val splitter = Splitter(false).apply {
            firstComponent = statusPanel
            secondComponent = detailsPanel
            lackOfSpaceStrategy = Splitter.LackOfSpaceStrategy.HONOR_THE_SECOND_MIN_SIZE
            proportion = 0.30f
        }
        removeAll()
        layout = BorderLayout()
        add(headerPanel, BorderLayout.NORTH)
        add(splitter, BorderLayout.CENTER)
        // Look-and-feel changes reload all three subpanels. The subscription lives while this
        // panel is part of a component hierarchy.
        lafConnection = connectLaf()
    }

    /**
     * The connection has no parent disposable, so it stays live until removeNotify disconnects it.
     */
    private fun connectLaf(): MessageBusConnection = ApplicationManager.getApplication().messageBus.connect().also {
        it.subscribe(LafManagerListener.TOPIC, LafManagerListener {
            reload()
        })
    }

    override fun addNotify() {
        super.addNotify()
        // A look-and-feel change made while the panel was out of the hierarchy is caught up here.
        if (lafConnection == null) {
            lafConnection = connectLaf()
            reload()
        }
    }

    /**
     * Disconnecting before super.removeNotify stops reloads of a panel that is no longer shown.
     */
    override fun removeNotify() {
        lafConnection?.disconnect()
        lafConnection = null
        super.removeNotify()
    }

    private fun reload() {
        headerPanel.reload()
        statusPanel.reload()
        detailsPanel.reload()
    }

    fun suiteFinished(suite: SuiteBatchStatus) {
        headerPanel.updateSuite(suite)
        statusPanel.updateSuite(suite)
        detailsPanel.updateSuite(suite)
    }
}
