/*
 * Shows a scrollable list of test classes grouped by outcome for one SuiteBatchStatus, each class
 * rendered as a link that opens its file in the editor. The constructor wraps an inner content
 * panel in a scroll pane; updateSuite clears that content and appends, for every non-empty outcome
 * list, a sentence made of labels followed by an indented column of link buttons. clear only
 * empties the content, and reload re-reads the separator border color. The project given to the
 * constructor is kept for the link actions.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.content.summary

import ai.ixnevio.core.common.util.ClassUtil
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.component.button.SPLinkButton
import ai.ixnevio.unit.plugin.ui.component.opaque.SPTransparentPanel
import ai.ixnevio.unit.plugin.ui.component.opaque.SPTransparentVerticalPanel
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.status.SuiteBatchStatus
import ai.ixnevio.unit.plugin.ui.utils.IxnevioEditorUtil

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.VerticalFlowLayout
import com.intellij.ui.ScrollPaneFactory

import java.awt.BorderLayout
import java.awt.Font

import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane

class DetailsPanel(val project: Project): JPanel() {
    /**
     * Holds every section row and sits inside the scroll pane, so updateSuite and clear work on it
     * rather than on this panel.
     */
    private val content = JPanel()

    init {
        this.border = BorderFactory.createLineBorder(IxnevioColors.separatorBorder(), 1)
        this.layout = BorderLayout()
        // Stacks each added sentence row and class column top to bottom in the order they are
        // added.
        this.content.layout = VerticalFlowLayout()

        val contentScrollPane = ScrollPaneFactory.createScrollPane(this.content, true)
        // Long class lists scroll vertically, while wide rows never get a horizontal scroll bar.
        contentScrollPane.verticalScrollBarPolicy = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS
        contentScrollPane.horizontalScrollBarPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_NEVER

        this.add(contentScrollPane, BorderLayout.CENTER)
    }

    // This method is called to update the UI with information from a SuiteBatchStatus object
    fun updateSuite(suite: SuiteBatchStatus) {
        // Clearing first makes each call rebuild the view from scratch; without it, sections from
        // the previous suite would stay above the new ones.
        content.removeAll()

        //  Result Lists
        val testsCompilationError = suite.testsCompilationError()
        val testsFailed = suite.testsFailed()
        val testsWithTodo = suite.testsCasesWithTodoAndSkipped()
        val testsWithErrors = suite.testsWithError()
        val testsSkipped = suite.testsSkipped()
        val testsPassed = suite.testsPassed()

        //  Render Sections
        if(testsCompilationError.isNotEmpty()) {
            buildTestsCompilationErrorPanel(testsCompilationError)
        }
        if(testsFailed.isNotEmpty()) {
            buildTestsFailedPanel(testsFailed)
        }
        if(testsWithTodo.isNotEmpty()) {
            buildTestsWithTodoPanel(testsWithTodo)
        }
        if(testsWithErrors.isNotEmpty()) {
            buildTestWithErrorsPanel(testsWithErrors)
        }
        if(testsSkipped.isNotEmpty()) {
            buildTestsSkippedPanel(testsSkipped)
        }
        if(testsPassed.isNotEmpty()) {
            buildTestsPassedPanel(testsPassed)
        }

    }

    private fun buildTestsPassedPanel(testsPassed: List<String>) {
        val label1 = JLabel("The following test classes have been executed")
        val label2 = JLabel("successfully.")
        // deriveFont(Font.BOLD) keeps the label's family and size and only switches the style,
        // which marks the outcome word.
        label2.font = label2.font.deriveFont(Font.BOLD)
        this.content.add(buildLabelsPanel(listOf(label1, label2)))

        // Each section nests two panels: this wrapper, and the indented panel that
        // addClassesWithLinkToPanel creates inside it.
        val testsFailedPanel = SPTransparentVerticalPanel()
        addClassesWithLinkToPanel(testsPassed, testsFailedPanel)
        this.content.add(testsFailedPanel)
    }

    private fun buildTestsSkippedPanel(testsSkipped: List<String>) {
        val label1 = JLabel("The following test classes have been ")
        val label2 = JLabel("skipped")
        val label3 = JLabel("based on the user's inputs.")
        label2.font = label2.font.deriveFont(Font.BOLD)
        this.content.add(buildLabelsPanel(listOf(label1, label2, label3)))

        val testsFailedPanel = SPTransparentVerticalPanel()
        addClassesWithLinkToPanel(testsSkipped, testsFailedPanel)
        this.content.add(testsFailedPanel)
    }

    private fun buildTestWithErrorsPanel(testsWithErrors: List<String>) {
        val label1 = JLabel("The following classes could not be processed by Ixnevio due to some")
        val label2 = JLabel("errors")
        val label3 = JLabel(". Please reach out the Ixnevio support team to help.")
        label2.font = label2.font.deriveFont(Font.BOLD)
        this.content.add(buildLabelsPanel(listOf(label1, label2, label3)))

        val testsFailedPanel = SPTransparentVerticalPanel()
        addClassesWithLinkToPanel(testsWithErrors, testsFailedPanel)
        this.content.add(testsFailedPanel)
    }

    private fun buildTestsWithTodoPanel(testsWithTodo: List<String>) {
        val label1 = JLabel("Test case requires the user's input to proceed. Please take guidance from the")
        val label2 = JLabel("TODO statement")
        val label3 = JLabel("in the test method to update.")
        label2.font = label2.font.deriveFont(Font.BOLD)
        this.content.add(buildLabelsPanel(listOf(label1, label2, label3)))

        val testsFailedPanel = SPTransparentVerticalPanel()
        addClassesWithLinkToPanel(testsWithTodo, testsFailedPanel)
        this.content.add(testsFailedPanel)
    }

    private fun buildTestsCompilationErrorPanel(testsWithCompilationError: List<String>) {
        val label1 = JLabel("The following test classes have one or more ")
        val label2 = JLabel("compilation errors")
        val label3 = JLabel(". Please try fix one by one.")
        label2.font = label2.font.deriveFont(Font.BOLD)
        this.content.add(buildLabelsPanel(listOf(label1, label2, label3)))

        val testsFailedPanel = SPTransparentVerticalPanel()
        addClassesWithLinkToPanel(testsWithCompilationError, testsFailedPanel)
        this.content.add(testsFailedPanel)
    }

    private fun buildTestsFailedPanel(testsFailed: List<String>) {
        val label1 = JLabel("The following test classes have one or more ")
        val label2 = JLabel("failures")
        val label3 = JLabel(". Please try to execute and fix one by one.")
        label2.font = label2.font.deriveFont(Font.BOLD)

        this.content.add(buildLabelsPanel(listOf(label1, label2, label3)))

        val testsFailedPanel = SPTransparentVerticalPanel()
        addClassesWithLinkToPanel(testsFailed, testsFailedPanel)
        this.content.add(testsFailedPanel)

    }

    /**
     * Adds the labels to one transparent panel in list order, so the sentence pieces keep their
     * reading order.
     */
    private fun buildLabelsPanel(labels: List<JLabel>): SPTransparentPanel {
        val labelsPanel = SPTransparentPanel()
        labels.forEach { labelsPanel.add(it) }
        return labelsPanel
    }

    /**
     * Adds one new vertical panel to referencePanel, holding one link per entry of classes in list
     * order. An empty list would still add an empty panel, but updateSuite never passes one.
     */
    private fun addClassesWithLinkToPanel(classes: List<String>, referencePanel: JPanel) {
        val classesPanel = SPTransparentVerticalPanel()
        // The 10px left inset indents the links under their sentence row.
        classesPanel.border = BorderFactory.createEmptyBorder(0, 10, 0, 0)

        classes.forEach { className: String ->
            val simpleClassName = ClassUtil.extractClassName(className)
            val classLinkButton = SPLinkButton("•  $simpleClassName")
            // Each listener captures its own className together with this panel's project.
            classLinkButton.addActionListener {
                IxnevioEditorUtil.openFile(project, className)
            }
            classesPanel.add(classLinkButton)
        }

        referencePanel.add(classesPanel)
    }

    /**
     * Removes all section rows, as the first step of updateSuite does, without adding new ones.
     */
    fun clear() {
        content.removeAll()
    }

    /**
     * Building a new line border calls IxnevioColors.separatorBorder() again, so a color that
     * changed since construction is picked up.
     */
    fun reload() {
        // Reapply the border
        this.border = BorderFactory.createLineBorder(IxnevioColors.separatorBorder(), 1)
    }
}
