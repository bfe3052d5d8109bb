/*
 * Renders a bordered summary of a SuiteBatchStatus: a colored status line followed by rows of
 * counts. updateSuite discards all children, then builds a container holding the status line from
 * createStatus and a metrics panel. A count row is added only for a value above zero, and the
 * execution row merges the success, failure and timeout counts into one line. createStatusLabel
 * gives every plain count row the same label-plus-bold-number shape. loadBorderAndLayout runs at
 * construction and again from reload.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.content.summary

import ai.ixnevio.unit.plugin.test.generated.TestExecutionStatus
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.status.SuiteBatchStatus

import com.intellij.openapi.ui.VerticalFlowLayout

import java.awt.FlowLayout
import java.awt.Font

import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.border.Border
import javax.swing.border.CompoundBorder

class StatusPanel : JPanel() {
    
    init {
        loadBorderAndLayout()
    }

    private fun loadBorderAndLayout() {
        // Set border
        val outsideBorder: Border = BorderFactory.createLineBorder(IxnevioColors.separatorBorder(), 1)
        // The inner empty border adds 10px of padding on the left and right inside the 1px line,
        // so text does not touch the line.
        val insideBorder: Border = BorderFactory.createEmptyBorder(0, 10, 0, 10)
        border = CompoundBorder(outsideBorder, insideBorder)
        
        // Set layout
        layout = VerticalFlowLayout(0, 0)
    }
    
    /**
     * Each call replaces the panel's whole content, so repeated calls do not stack old rows.
     */
    fun updateSuite(suite: SuiteBatchStatus) {
        // Clear previous content
        removeAll()

        // Add status details
        val container = JPanel().apply {
            layout = VerticalFlowLayout(0, 0)
            // A top inset of 10 and a left inset of 20 offset the status block inside the outer
            // padding.
            border = BorderFactory.createEmptyBorder(10, 20, 0, 0)
        }
        
        // Get status counts from the suite
        val numberOfSourceFilesProcessed = suite.numberOfSourceFilesProcessed
        val numberTestFilesCreated = suite.numberTestFilesCreated

        val numberTestCasesCreated = suite.numberTestCasesCreated

        val numberTestExecutionSuccess = suite.numberTestExecutionSuccess
        val numberTestExecutionFailed = suite.numberTestExecutionFailed
        val numberTestExecutionTimeout = suite.numberTestExecutionTimeout

        val metricsPanel = JPanel().apply {
            layout = VerticalFlowLayout(0, 5) // 5px gap between metric rows
            border = BorderFactory.createEmptyBorder(0, 0, 0, 0)
        }

        // The metrics panel is added before it is filled; it is already in the container, so rows
        // added later still appear beneath the status line.
        container.add(createStatus(suite))
        container.add(metricsPanel)

        // Create status rows with consistent styling
        if(numberOfSourceFilesProcessed > 0) metricsPanel.add(createSourceFilesProcessed(numberOfSourceFilesProcessed))
        if(numberTestFilesCreated > 0) metricsPanel.add(createTestFilesCreated(numberTestFilesCreated))
        if(numberTestCasesCreated > 0) metricsPanel.add(createTestCasesCreated(numberTestCasesCreated))
        // The execution row appears when any of the three counts is positive, so
        // createTestExecutionVerified never receives all zeros and its parentheses are never
        // empty.
        if(numberTestExecutionSuccess > 0 || numberTestExecutionFailed > 0 || numberTestExecutionTimeout > 0) {
            metricsPanel.add(createTestExecutionVerified(numberTestExecutionSuccess, numberTestExecutionFailed, numberTestExecutionTimeout))
        }

        add(container)
    }

    private fun createStatus(suite: SuiteBatchStatus): JPanel {
        val panel = JPanel().apply {
            layout = FlowLayout(FlowLayout.LEFT, 0, 0)
        }
        val statusLabel = JLabel("Status: ").apply {
            font = font.deriveFont(Font.BOLD)
        }
        panel.add(statusLabel)

        // The checks run in order: SUCCESS wins even when zero files were created; otherwise zero
        // created files gives the warning text, and anything else is reported as failed. For
        // example, a non-SUCCESS status with 2 files created shows "Test execution failed" in the
        // error color.
        if (suite.executionStatus == TestExecutionStatus.SUCCESS) {
            val successLabel = JLabel("Test execution successful").apply {
                foreground = IxnevioColors.textSuccess()
            }
            panel.add(successLabel)
        } else if(suite.numberTestFilesCreated == 0) {
            val noTestFilesLabel = JLabel("No test files generated").apply {
                foreground = IxnevioColors.textWarning()
            }
            panel.add(noTestFilesLabel)
        } else {
            val failLabel = JLabel("Test execution failed").apply {
                foreground = IxnevioColors.textError()
            }
            panel.add(failLabel)
        }
        
        return panel
    }
    
    private fun createSourceFilesProcessed(number: Int): JPanel {
        return createStatusLabel("Source files processed:", number)
    }
    
    private fun createTestFilesCreated(number: Int): JPanel {
        return createStatusLabel("Test files created:", number)
    }
    
    private fun createTestCasesCreated(number: Int): JPanel {
        return createStatusLabel("Test cases created:", number)
    }
    
    private fun createTestExecutionVerified(numberTestExecutionSuccess: Int, numberTestExecutionFailed: Int, numberTestExecutionTimeout: Int): JPanel {
        // The total is the plain sum. For success 4, failed 0 and timeout 2, the row reads "Test
        // cases verified: 6 (Succeeded 4, Timeout 2)".
        val quantity = numberTestExecutionSuccess + numberTestExecutionFailed + numberTestExecutionTimeout
        
        // Create the main panel
        val statusPanel = JPanel().apply {
            layout = FlowLayout(FlowLayout.LEFT, 0, 0)
        }

        // Add the main status label
        val label = JLabel("Test cases verified:")
        val number = JLabel(" $quantity").apply {
            font = font.deriveFont(Font.BOLD)
        }
        statusPanel.add(label)
        statusPanel.add(number)
        statusPanel.add(JLabel(" ("))

        // Decides whether a ", " separator goes before the next part, so no leading comma appears
        // when the success count is zero.
        var previousAdded = false
        
        // Add success count if it exists
        if (numberTestExecutionSuccess > 0) {
            val successLabel = JLabel("Succeeded $numberTestExecutionSuccess").apply {
                foreground = IxnevioColors.textSuccess()
            }
            statusPanel.add(successLabel)
            previousAdded = true
        }

        // Add failed count if it exists
        if (numberTestExecutionFailed > 0) {
            val beforeText = if (previousAdded) ", " else ""
            val failedLabel = JLabel("$beforeText" +  "Failed $numberTestExecutionFailed").apply {
                foreground = IxnevioColors.textError()
            }
            statusPanel.add(failedLabel)
            previousAdded = true
        }

        // Add timeout count if it exists
        if (numberTestExecutionTimeout > 0) {
            val beforeText = if (previousAdded) ", " else ""
            val timeoutLabel = JLabel("$beforeText" +  "Timeout $numberTestExecutionTimeout").apply {
                foreground = IxnevioColors.textWarning()
            }
            // The flag is not updated here because nothing follows the timeout part.
            statusPanel.add(timeoutLabel)
        }

        // Close parenthesis
        statusPanel.add(JLabel(")"))
        
        return statusPanel
    }
    
    /**
     * The FlowLayout has zero gaps, so the bold number sits straight after the text; the leading
     * space in " $quantity" is the only gap.
     */
    private fun createStatusLabel(text: String, quantity: Int): JPanel {
        val statusPanel = JPanel().apply {
            layout = FlowLayout(FlowLayout.LEFT, 0, 0)
        }
        
        // Add components
        val label = JLabel(text)
        val number = JLabel(" $quantity").apply {
            font = font.deriveFont(Font.BOLD)
        }
        
        statusPanel.add(label)
        statusPanel.add(number)
        
        return statusPanel
    }
    
    /**
     * Also replaces the layout with a fresh VerticalFlowLayout; the children added by the last
     * updateSuite stay in place.
     */
    fun reload() {
        // Reapply the border and layout
        loadBorderAndLayout()
    }
}
