/*
 * Builds the header strip of the batch-generation tool window. On the left, a search field and a
 * filter button push the shared FilterOptions to registered listeners, a status label is rendered
 * from the latest SuiteBatchStatus, and two link buttons open the summary or stop the run. On the
 * right, one button opens the launcher on the selected test class or test method, and another
 * writes the suite's text rendering to a file. Callers drive it by passing status through
 * updateStatus, the tree selection through testSelected, and visibility through the enable/disable
 * methods.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.content.execution

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.launcher.IxnevioAILauncher
import ai.ixnevio.unit.plugin.services.BatchGenerationViewService
import ai.ixnevio.unit.plugin.test.generated.TestExecutionStatus
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.component.button.Bold
import ai.ixnevio.unit.plugin.ui.component.button.SPLinkButton
import ai.ixnevio.unit.plugin.ui.component.input.SPIconTextField
import ai.ixnevio.unit.plugin.ui.icons.IxnevioAnimatedIcons
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.BatchGenerationViewToolWindow
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.nodes.BaseNode
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.nodes.MethodNode
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.nodes.TestNode
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.status.SuiteBatchStatus
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.status.print.SuiteBatchStatusToText
import ai.ixnevio.unit.plugin.ui.utils.getPsiClass
import ai.ixnevio.unit.plugin.ui.utils.SignatureUtil
import ai.ixnevio.unit.plugin.urls.PropertiesBundle

import com.intellij.collaboration.ui.CollaborationToolsUIUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.EventQueue
import java.awt.FlowLayout
import java.io.File

import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

class HeaderPanel(val project: Project): JPanel() {

    /**
     * The same list is handed to FilterPathsButton, so the search field and the filter button
     * notify the same listeners; clear() empties it, so listeners must register again afterwards.
     */
    private val filterTestsListeners = mutableListOf<FilterTestsListener>()
    /**
     * Last suite given to updateStatus(suite); saveOutputToFile dereferences it with !!, so a
     * suite must have been set since the last clear().
     */
    private var suite: SuiteBatchStatus? = null
    /**
     * Tree node from testSelected; the launch button reads it to decide between the class and
     * method branches.
     */
    private var nodeSelected: BaseNode<*>? = null
    private lateinit var statusLabel: JLabel
    private lateinit var pipeLabel: JLabel

    /**
     * One mutable instance is reused: the search field overwrites its text and passes the same
     * object to every listener.
     */
    private val filterOptions = FilterOptions()
    private val viewSummary = SPLinkButton("View summary")
    private val stopExecution = SPLinkButton("Stop execution", Bold.NO, IxnevioColors.textError())

    private lateinit var launchIxnevioAI: JButton
    private lateinit var dumpToTextFile: JButton

    /**
     * The lateinit fields are all assigned here, before any public method can read them.
     */
    init {
        layout = BorderLayout()
        border = BorderFactory.createEmptyBorder(3, 3, 3, 3)

        val leftPanel = JPanel()
        leftPanel.layout = BoxLayout(leftPanel, BoxLayout.LINE_AXIS)
        val searchTextField = createSearchTextField()
        val filterButton = FilterPathsButton(filterOptions, filterTestsListeners)
        launchIxnevioAI = createLaunchIxnevioAIButton()
        dumpToTextFile = createButtonSaveOutputToFile()
        statusLabel = JLabel()
        pipeLabel = JLabel()
        // The two link buttons start hidden; enableViewSummary and enableStopExecution reveal
        // them.
        viewSummary.isVisible = false
        viewSummary.addActionListener {
            BatchGenerationViewToolWindow.Manager.activateSummaryPanel(project)
        }
        // After asking the service to stop, the link hides itself so it cannot be clicked a second
        // time for the same run.
        stopExecution.addActionListener {
            val service = project.getService(BatchGenerationViewService::class.java)!!
            service.triggerStopExecution()
            disableStopExecution()
        }
        stopExecution.isVisible = false
        leftPanel.add(Box.createRigidArea(Dimension(5, 0)))
        leftPanel.add(searchTextField)
        leftPanel.add(Box.createRigidArea(Dimension(10, 0)))
        leftPanel.add(filterButton)
        leftPanel.add(Box.createRigidArea(Dimension(10, 0)))
        leftPanel.add(pipeLabel)
        leftPanel.add(Box.createRigidArea(Dimension(10, 0)))
        leftPanel.add(statusLabel)
        leftPanel.add(Box.createRigidArea(Dimension(10, 0)))
        leftPanel.add(viewSummary)
        leftPanel.add(stopExecution)
        add(leftPanel, BorderLayout.WEST)

        val buttonsPanel = JPanel()
        buttonsPanel.layout = FlowLayout(FlowLayout.RIGHT, 0, 0)
        // The save button is laid out only in a local or dev environment; otherwise it exists but
        // is never shown, even after suiteFinished.
        if (PropertiesBundle.isLocalOrDevEnv()) {
            buttonsPanel.add(dumpToTextFile)
        }
        buttonsPanel.add(launchIxnevioAI)
        add(buttonsPanel, BorderLayout.EAST)
    }

    fun enableStopExecution() {
        stopExecution.isVisible = true
    }

    fun disableStopExecution() {
        stopExecution.isVisible = false
    }

    fun enableViewSummary() {
        viewSummary.isVisible = true
    }

    fun disableViewSummary() {
        viewSummary.isVisible = false
    }

    private fun createButtonSaveOutputToFile(): JButton {
        val dumpResult = JButton("Save result")
        // Hidden until suiteFinished makes it visible.
        dumpResult.isVisible = false // show later
        dumpResult.addActionListener {
            saveOutputToFile()
        }
        return dumpResult
    }

    /**
     * Renders the current suite with SuiteBatchStatusToText and writes it to
     * batch-execution.output in the guessed project directory, replacing any earlier content. Pass
     * warn = false to skip the confirmation dialog, which is posted to the event thread through
     * invokeLater.
     */
    fun saveOutputToFile(warn: Boolean = true) {
        val text = SuiteBatchStatusToText(suite!!).get()
        val projectDir = ProjectUtil.guessProjectDir(project)!!
        val newFile = File(projectDir.path + System.getProperty("file.separator") + "batch-execution.output")
        newFile.writeText(text)
        if (warn) {
            EventQueue.invokeLater {
                Messages.showInfoMessage("Result saved in ${newFile.absolutePath}", IxnevioBundle.message("ixnevio_ai"))
            }
        }
    }

    /**
     * The button stays hidden until a node is selected. A click tries the test-class branch first,
     * then the method branch, and does nothing if neither check passes.
     */
    private fun createLaunchIxnevioAIButton(): JButton {
        val launchIxnevioAI = CollaborationToolsUIUtil.defaultButton(JButton("Launch Ixnevio AI"))
        launchIxnevioAI.isVisible = false
        launchIxnevioAI.addActionListener {
            if (hasTestSelected()) {
                // hasTestSelected has already ensured a TestNode with a completed analyzing phase
                // and a non-null sourceClass, so these !! accesses hold.
                val analyzingPhase = (nodeSelected!! as TestNode).lifecyclePhases.analyzingPhase!!
                val sourceClass = analyzingPhase.sourceClass
                // PSI lookups must run inside a read action. A class renamed or deleted since the
                // run makes the click do nothing.
                val psiClass = ApplicationManager.getApplication().runReadAction<PsiClass?> {
                    getPsiClass(project, sourceClass!!)
                } ?: return@addActionListener
                val virtualFile = psiClass.containingFile!!.virtualFile
                val document = FileDocumentManager.getInstance()
                    .getDocument(virtualFile)!!

                // runWhenSmart delays the launch until indexing has finished, so the launcher sees
                // a fully indexed project.
                DumbService.getInstance(project).runWhenSmart {
                    IxnevioAILauncher().launch(project, virtualFile, document)
                }

                return@addActionListener
            }

            if (hasMethodSelected()) {
                // A MethodNode's parent is taken to be its TestNode; hasMethodSelected has already
                // checked that node's analyzing and generation phases.
                val testNode = nodeSelected!!.parent!! as TestNode
                val methodNode = nodeSelected!! as MethodNode
                val analyzingPhase = testNode.lifecyclePhases.analyzingPhase!!
                val sourceClass = analyzingPhase.sourceClass
                val generationPhase = testNode.lifecyclePhases.generationPhase!!
                // The generated test case is matched by description. If nothing matches, the click
                // ends here without launching.
                val testCase =
                    generationPhase.testCases.find { it.testCase == methodNode.description } ?: return@addActionListener
                val psiClass = ApplicationManager.getApplication().runReadAction<PsiClass?> {
                    getPsiClass(project, sourceClass!!)
                } ?: return@addActionListener
                // The source method is chosen by comparing each method's generated signature
                // string with the test case's recorded signature. If none matches, psiMethod is
                // null and the launcher receives null.
                val psiMethod = ApplicationManager.getApplication().runReadAction<PsiMethod?> {
                    psiClass.methods.find { SignatureUtil.generateSignatureFromPsiMethod(it) == testCase.methodSignature }
                }
                val virtualFile = psiClass.containingFile!!.virtualFile
                val document = FileDocumentManager.getInstance().getDocument(virtualFile)!!

                DumbService.getInstance(project).runWhenSmart {
                    IxnevioAILauncher().launch(project, virtualFile, document, psiMethod)
                }

                return@addActionListener
            }
        }
        return launchIxnevioAI
    }

    /**
     * True only for a MethodNode whose parent test has a completed analyzing phase with a source
     * class and a completed generation phase with at least one test case. These are the
     * preconditions the method branch of the launch button relies on.
     */
    private fun hasMethodSelected(): Boolean {
        if (nodeSelected == null) {
            return false
        }
        if (nodeSelected!! !is MethodNode) {
            return false
        }
        val testNode = nodeSelected!!.parent!! as TestNode

        val analyzingPhase = testNode.lifecyclePhases.analyzingPhase
        if (analyzingPhase == null || !analyzingPhase.completed) {
            return false
        }
        if (analyzingPhase.sourceClass == null) {
            return false
        }

        val generationPhase = testNode.lifecyclePhases.generationPhase
        if(generationPhase == null || !generationPhase.completed) {
            return false
        }

        if (generationPhase.testCases.isEmpty()) {
            return false
        }

        return true
    }

    /**
     * True only for a TestNode whose analyzing phase has completed and recorded a source class,
     * which the class branch of the launch button needs.
     */
    private fun hasTestSelected(): Boolean {
        if (nodeSelected == null) {
            return false
        }
        if (nodeSelected!! !is TestNode) {
            return false
        }
        val testNode = nodeSelected!! as TestNode

        val analyzingPhase = testNode.lifecyclePhases.analyzingPhase
        if (analyzingPhase == null || !analyzingPhase.completed) {
            return false
        }
        if (analyzingPhase.sourceClass == null) {
            return false
        }

        return true
    }

    /**
     * Every insert, remove or attribute change in the field copies the full text into
     * filterOptions and notifies all listeners, so filtering follows each keystroke.
     */
    private fun createSearchTextField(): SPIconTextField {

        val field = SPIconTextField(IxnevioIcons.search2(), "Search")
        field.preferredSize = Dimension(250, 28)
        field.document.addDocumentListener(object : DocumentListener {
            override fun insertUpdate(e: DocumentEvent?) {
                filter()
            }

            override fun removeUpdate(e: DocumentEvent?) {
                filter()
            }

            override fun changedUpdate(e: DocumentEvent?) {
                filter()
            }

            private fun filter() {
                filterOptions.text = field.text
                // Iterating over a copy lets a listener add listeners during notification without
                // a ConcurrentModificationException.
                filterTestsListeners.toList().forEach {
                    it.newFilter(filterOptions)
                }
            }
        })
        return field
    }

    internal fun addFilterTestsListener(listener: FilterTestsListener) {
        filterTestsListeners.add(listener)
    }

    /**
     * The launch button is shown for any node type; whether a click does anything is decided later
     * by hasTestSelected and hasMethodSelected.
     */
    fun testSelected(node: BaseNode<*>) {
        launchIxnevioAI.isVisible = true
        nodeSelected = node
    }

    fun clearTestSelected() {
        launchIxnevioAI.isVisible = false
        nodeSelected = null
    }

    /**
     * Resets the filter, listeners, status labels, save button and suite. The selected node and
     * the view-summary and stop links are left as they are.
     */
    fun clear() {
        filterOptions.clear()
        filterTestsListeners.clear()
        statusLabel.icon = null
        statusLabel.text = null
        pipeLabel.text = null
        dumpToTextFile.isVisible = false
        suite = null
    }

    /**
     * The pipe separator is set only for non-blank text; blank text empties the status but leaves
     * a pipe set earlier.
     */
    fun updateStatus(text: String) {
        if (!text.isBlank()) {
            pipeLabel.text = "|"
        }
        statusLabel.text = text
    }

    /**
     * Only the status label changes; the pipe and the stored suite keep their values.
     */
    fun cancel() {
        statusLabel.icon = null
        statusLabel.text = "Generate Test Code was canceled by the user"
    }

    /**
     * Branches are tested in order and the first match wins. For example, a finished empty suite
     * reports a configuration error even if it also failed to build, and a build failure outranks
     * all-skipped. The animated icon is shown only in the in-progress branches.
     */
    fun updateStatus(suite: SuiteBatchStatus) {
        this.suite = suite
        pipeLabel.text = "|"
        if (suite.isEmpty() && suite.finished) {
            statusLabel.icon = null
            statusLabel.text = IxnevioBundle.message("project_configuration_error")
        } else if (suite.failToBuild || suite.allCompilationError()) {
            statusLabel.icon = null
            statusLabel.text = IxnevioBundle.message("project_compilation_error")
        } else if (suite.allSkipped()) {
            statusLabel.icon = null
            statusLabel.text = IxnevioBundle.message("all_tests_skipped")
        } else if (suite.isBuilding() && !suite.hasStartedTestCases()) {
            statusLabel.icon = IxnevioAnimatedIcons.LOADING
            statusLabel.text = "Building tests..."
        } else if (suite.hasStartedTestCases() && !suite.finished) {
            val numberOfTestCases = suite.numberOfTestCases()
            statusLabel.icon = IxnevioAnimatedIcons.LOADING
            statusLabel.text = "Running tests: $numberOfTestCases tests"
        } else if (suite.finished) {
            val successTestCases = suite.numberOfTestCases(TestExecutionStatus.SUCCESS)
            val failedTestCases = suite.numberOfTestCases(TestExecutionStatus.FAILED)
            val skippedTestCases = suite.numberOfTestCases(TestExecutionStatus.SKIPPED)
            val timeoutTestCases = suite.numberOfTestCases(TestExecutionStatus.TIMEOUT)
            val statusText = buildStatusText(failedTestCases, successTestCases, skippedTestCases, timeoutTestCases)

            statusLabel.icon = null
            statusLabel.text = statusText
        } else {
            // A null file total is shown as 0, so 3 created files give "Generated test code 3 of 0
            // classes".
            val totalNumberOfFiles = suite.totalNumberOfFiles ?: 0
            val totalNumberOfGeneratedFiles = suite.numberTestFilesCreated
            statusLabel.icon = if (!suite.finished) IxnevioAnimatedIcons.LOADING else null
            statusLabel.text = "Generated test code $totalNumberOfGeneratedFiles of $totalNumberOfFiles classes"
        }
    }

    /**
     * Appends only non-zero counts, in the order passed, skipped, timeout, failed, each ending in
     * a comma; the last character is then dropped. For example, 5 passed and 2 failed gives
     * "Running tests completed:  5 passed, 2 failed" with a double space after the colon. With all
     * counts zero, the dropped character is the prefix's trailing space.
     */
    private fun buildStatusText(
        failedTestCases: Int,
        successTestCases: Int,
        skippedTestCases: Int,
        timeoutTestCases: Int
    ): String {
        var statusText = "Running tests completed: "
        if (successTestCases > 0) {
            statusText += " $successTestCases passed,"
        }
        if (skippedTestCases > 0) {
            statusText += " $skippedTestCases skipped,"
        }
        if (timeoutTestCases > 0) {
            statusText += " timeout: $timeoutTestCases,"
        }
        if (failedTestCases > 0) {
            statusText += " $failedTestCases failed,"
        }
        statusText = statusText.substring(0, statusText.length - 1) //remove last ,
        return statusText
    }


    /**
     * Reveals the save button, which is visible only if it was laid out in a local or dev
     * environment.
     */
    fun suiteFinished() {
        dumpToTextFile.isVisible = true
    }

    fun reload() {
    }
}
