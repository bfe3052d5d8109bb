/*
 * Shows one left-aligned line with the number of generated test files against the suite's total
 * number of files; updateSuite rewrites the label text on each call.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.content.summary

import ai.ixnevio.unit.plugin.ui.toolwindow.batch.status.SuiteBatchStatus

import java.awt.Dimension
import java.awt.FlowLayout

import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JPanel

class HeaderPanel: JPanel() {

    private val statusLabel = JLabel()

    init {
        // Initialize layout
        layout = java.awt.FlowLayout(java.awt.FlowLayout.LEFT)

        // Set border
        border = BorderFactory.createEmptyBorder(0, 10, 0, 0)

        // Status label
        statusLabel.preferredSize = Dimension(450, 25)

        // Add components
        add(statusLabel)
    }

    fun updateSuite(suite: SuiteBatchStatus) {
        val totalNumberOfFiles: Int? = suite.totalNumberOfFiles
        val totalNumberOfGeneratedFiles: Int = suite.numberTestFilesCreated

        // For example, 3 created of 10 total reads "Generated test code 3 of 10 classes"; a null
        // total is rendered as the text null.
        statusLabel.text = "Generated test code $totalNumberOfGeneratedFiles of $totalNumberOfFiles classes"
    }

    fun reload() {
        // No specific theme-dependent elements in this panel
    }
}
