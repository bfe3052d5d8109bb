/*
 * Shows the progress of one generated test path as a row of four coloured circles, optionally
 * topped by a label with the phase description, and keeps that row in step with the test manager.
 * The constructor computes the starting phase with getPhase, draws it with load, then registers a
 * listener. Each listener callback either sets a fixed phase or recomputes it through getPhase,
 * and then calls load again. getPhase works out the phase from the generated test, the live suite
 * execution, the stored statuses and the in-memory input parameters. load clears the panel and
 * rebuilds its children through getCirclesLabels and the circle and tooltip helpers, which produce
 * four icon labels with HTML tooltip fragments.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.core.extractor.input.parameter.MethodInputParameters
import ai.ixnevio.core.extractor.input.parameter.PathInputParameters
import ai.ixnevio.core.extractor.input.parameter.TestInputParameters
import ai.ixnevio.unit.plugin.listeners.TestExecutionAdapter
import ai.ixnevio.unit.plugin.managers.InputParametersManager
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.test.generated.GeneratedTest
import ai.ixnevio.unit.plugin.test.generated.SuiteTestExecution
import ai.ixnevio.unit.plugin.test.generated.TestExecution
import ai.ixnevio.unit.plugin.test.generated.TestExecutionMethod
import ai.ixnevio.unit.plugin.test.generated.TestExecutionStatus
import ai.ixnevio.unit.plugin.test.generated.TestGenerationPhase
import ai.ixnevio.unit.plugin.test.generated.TestStatus
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.component.label.SPCommentLabel
import ai.ixnevio.unit.plugin.ui.icons.IxnevioAnimatedIcons
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import ai.ixnevio.unit.plugin.urls.IxnevioUrlsBundle

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiClass

import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.Timer
import javax.swing.ToolTipManager

/**
 * Panel for one testManager and one path; includeLabel picks the layout, either right-aligned with
 * a description label above the circles or left-aligned circles only, with a 10 px top border
 * instead.
 */
class PhasePanel(
    private val testManager: TestGenerationManager,
    val path: PathBeingTested,
    private val includeLabel: Boolean = true
) : JPanel() {

    private val current = this
    /**
     * The same alignment is used for the outer panel and for the inner circles panel, so with a
     * label both stick to the right edge.
     */
    private val flowDirection: Int = if (includeLabel) FlowLayout.RIGHT else FlowLayout.LEFT
    /**
     * Each circle is 17x20, so four of them take 68 px and fit inside the 100 px wide circles
     * panel built in load.
     */
    private val circleDimension = Dimension(17, 20)
    /**
     * Read once at construction, so mouseExited in createIcon puts back this value, even if the
     * shared ToolTipManager delay was changed elsewhere later.
     */
    private val defaultDismissTimeout = ToolTipManager.sharedInstance().dismissDelay
    /**
     * Phase that load draws; it must be set before the first load, and listener callbacks either
     * assign it directly or refresh it from getPhase.
     */
    private var currentPhase: TestGenerationPhase

    init {
        // Fixed 200x40 size, the same with or without the label, so panels line up in a list.
        val size = Dimension(200, 40)
        layout = FlowLayout(flowDirection, 0, 0)
        border = BorderFactory.createEmptyBorder(if (includeLabel) 0 else 10, 0, 0, 0)

        preferredSize = size
        setSize(size)

        // Must come before load, which reads currentPhase to pick the circles and the label text.
        currentPhase = getPhase()

        load()
        // Compilation error, clear, failure and run-start callbacks carry no test reference, so
        // every PhasePanel registered on the same manager switches to that fixed phase together.
        testManager.addTestExecutionListener(object : TestExecutionAdapter() {
            override fun testCompilationError() {
                currentPhase = TestGenerationPhase.TEST_COMPILATION_ERROR
                load()
            }

            override fun testExecutionCleared() {
                currentPhase = TestGenerationPhase.TEST_CASE_IDENTIFIED
                load()
            }

            override fun testExecutionFailed() {
                currentPhase = TestGenerationPhase.TEST_CASE_NOT_IDENTIFIED
                load()
            }

            override fun testRunningStarted() {
                currentPhase = TestGenerationPhase.TEST_EXECUTION_RUNNING
                load()
            }

            override fun suiteStarted(suite: SuiteTestExecution) {
                // A suite start does not force a redraw; the phase is recomputed and the panel
                // reloads only if it changed.
                updateTestExecutionPhase()
            }

            override fun testStatusUpdated(reference: String, suite: SuiteTestExecution) {
                // Status updates for other test methods are ignored; path.name is the test name
                // this panel tracks.
                if (reference != path.name) return
                updateTestExecutionPhase()
            }

            override fun testExecutionFinished(reference: String, suite: SuiteTestExecution) {
                // Delegates so the same name filter and change check apply when a single test
                // finishes.
                testStatusUpdated(reference, suite)
            }

            override fun suiteFinished(suite: SuiteTestExecution) {
                // Unlike updateTestExecutionPhase, this always reloads, even when the recomputed
                // phase equals the current one.
                currentPhase = getPhase()
                load()
            }

            override fun testRestored() {
                currentPhase = getPhase()
                load()
            }
        })
    }

    /**
     * Reloading only on a real change avoids rebuilding the children on every status event; while
     * the phase stays TEST_EXECUTION_RUNNING, the same animated circle and its single 10 s timer
     * are kept instead of new ones being created.
     */
    private fun updateTestExecutionPhase() {
        val newPhase = getPhase()
        if (newPhase != currentPhase) {
            currentPhase = newPhase
            load()
            current.revalidate()
        }
    }

    /**
     * Returns the first stored status whose testName equals path.name, or null when the list has
     * no such entry.
     */
    private fun getPreviousStatus(status: List<TestStatus>): TestStatus? = status.find { it.testName == path.name }

    /**
     * Works out the phase in fixed steps: the generated test, then the live status under a read
     * action, then the chain method, path and readiness, and finally the status checks in order.
     * The first missing link returns early, so the order of the checks sets the result.
     */
    private fun getPhase(): TestGenerationPhase {
        // Without a generated test, nothing further is looked up and all circles stay grey.
        val generatedTest: GeneratedTest = testManager.generatedTest ?: return TestGenerationPhase.TEST_CASE_NOT_IDENTIFIED
        val psiClass: PsiClass? = generatedTest.getReferenceClass()
        val suite: SuiteTestExecution? = generatedTest.currentSuite
        // The suite lookup takes the PsiClass, so it runs inside a read action; psiClass!! throws
        // when a suite exists but the generated test has no reference class.
        val status: TestExecutionStatus? = ApplicationManager.getApplication().runReadAction(Computable<TestExecutionStatus?> {
            if (suite != null) {
                val execution: TestExecution? = suite.getExecution(psiClass!!)
                val list: List<TestExecutionMethod> = execution?.methods ?: listOf()
                // The live status comes from the execution method whose name equals the tracked
                // test name; it is null if the class or method has no execution yet.
                val method: TestExecutionMethod? = list.find { it.method.name == path.name }
                return@Computable method?.status
            }
            null
        })

        // With no suite, isExecuting counts as false; the null-status checks at the end rely on
        // this.
        val isExecuting = suite?.isExecuting() ?: false
        val inputParametersManager: InputParametersManager = testManager.inputParameters()
        val parameters: TestInputParameters? = inputParametersManager.currentInMemory()
        // Missing parameters, methods, a matching method or a matching path all fall back to
        // TEST_CASE_IDENTIFIED: one green circle.
        if (parameters == null) return TestGenerationPhase.TEST_CASE_IDENTIFIED
        val methods: List<MethodInputParameters>? = parameters.methods
        if (methods == null) return TestGenerationPhase.TEST_CASE_IDENTIFIED
        // The method is matched by signature, while the path below is matched by pathId.
        val method: MethodInputParameters? = methods.find { it.method.signature == path.methodInputParameters.method.signature }
        if (method == null) return TestGenerationPhase.TEST_CASE_IDENTIFIED
        val paths: List<PathInputParameters> = method.getPaths()
        val pathSelected: PathInputParameters? = paths.find { it.pathId == path.inputParameters.pathId }
        if (pathSelected == null) return TestGenerationPhase.TEST_CASE_IDENTIFIED
        val existsTestWithName: Boolean = generatedTest.hasTestWithName(path.name)
        val testHasTodo: Boolean = generatedTest.testHasTodo(path.name)
        val previousStatus: List<TestStatus>? = generatedTest.storedStatus
        // A non-null stored list always wins over the live status. For example, if a stored list
        // exists but has no entry for this test, referenceStatus is null even when the live suite
        // reports SUCCESS.
        val referenceStatus: TestExecutionStatus? = if (previousStatus != null) getPreviousStatus(previousStatus)?.status else status
        // Data that is not ready beats everything else; after that, if no test with this name
        // exists in the generated code, only the data is counted as done.
        return if (pathSelected.ready().isFalse) {
            TestGenerationPhase.TEST_CASE_IDENTIFIED
        } else if (!existsTestWithName) {
            TestGenerationPhase.TEST_DATA_POPULATED
        } else if (referenceStatus == TestExecutionStatus.CREATED) {
            TestGenerationPhase.TEST_CASE_IDENTIFIED
        } else if (referenceStatus == TestExecutionStatus.RUNNING) {
            TestGenerationPhase.TEST_EXECUTION_RUNNING
        } else if (referenceStatus == TestExecutionStatus.TIMEOUT) {
            TestGenerationPhase.TEST_EXECUTION_TIMEOUT
        } else if (referenceStatus == TestExecutionStatus.SUCCESS) {
            TestGenerationPhase.TEST_EXECUTION_VERIFIED
        } else if (referenceStatus == TestExecutionStatus.FAILED) {
            TestGenerationPhase.TEST_EXECUTION_FAILED
        } else if (referenceStatus == TestExecutionStatus.SKIPPED && testHasTodo) {
            TestGenerationPhase.TEST_EXECUTION_HAS_TODO
        } else if (referenceStatus == TestExecutionStatus.SKIPPED) {
            TestGenerationPhase.TEST_EXECUTION_SKIPPED
        } else if (referenceStatus == null && (suite == null || isExecuting)) {
            TestGenerationPhase.TEST_EXECUTION_RUNNING
        } else if (referenceStatus == null) {
            TestGenerationPhase.TEST_CODE_GENERATED
        } else {
            TestGenerationPhase.TEST_CASE_IDENTIFIED
        }
    }

    /**
     * Disabled, deleted and ignored states take precedence over the phase and replace the circles
     * with a single label. All children are replaced on every call, and the panel is then
     * revalidated and repainted.
     */
    private fun load() {
        val isDisabled = path.inputParameters.isDisabled
        val isDeleted = path.inputParameters.isDeleted()
        val isIgnoredBySystem = path.inputParameters.isIgnoredBySystem
        // Disabled is checked before deleted, and deleted before ignored, so only the first true
        // flag's label is shown.
        val component: JComponent = when {
            isDisabled -> SPCommentLabel("DISABLED")
            isDeleted -> SPCommentLabel("DELETED")
            isIgnoredBySystem -> SPCommentLabel("IGNORED")
            else -> {
                val circlesPanel = JPanel().apply {
                    // alignmentX 1.0 right-aligns the circles inside the vertical BoxLayout used
                    // when the label is included.
                    this.alignmentX = 1.0f
                    // All four size properties are pinned so neither FlowLayout nor BoxLayout
                    // stretches or squeezes the row.
                    val dimension = Dimension(100, 20)
                    size = dimension
                    preferredSize = dimension
                    minimumSize = dimension
                    maximumSize = dimension
                    layout = FlowLayout(flowDirection, 0, 0)
                }

                getCirclesLabels(currentPhase).forEach { circlesPanel.add(it) }

                // With a label, the stack is the description label, a 5 px rigid gap, then the
                // circles; without it, the circles panel itself is the component.
                if (includeLabel) {
                    JPanel().apply {
                        layout = BoxLayout(this, BoxLayout.Y_AXIS)
                        border = BorderFactory.createEmptyBorder()

                        // The text follows currentPhase, so it changes with each reload, including
                        // fixed phases set by listener callbacks.
                        val testStatusLabel = SPCommentLabel(currentPhase.description).apply {
                            alignmentX = 1.0f
                            val labelDimension = Dimension(200, 23)
                            size = labelDimension
                            minimumSize = labelDimension
                            preferredSize = labelDimension
                        }
                        add(testStatusLabel)

                        val spacing = Dimension(0, 5)
                        add(Box.createRigidArea(spacing))

                        add(circlesPanel)
                    }
                } else {
                    circlesPanel
                }
            }
        }

        // Old children are discarded before the new component is added, so repeated loads never
        // pile up rows.
        removeAll()
        add(component)
        revalidate()
        repaint()
    }

    /**
     * The when is used as an expression with no else, so it has a branch for every
     * TestGenerationPhase constant; adding a constant requires a new branch here.
     */
    private fun getCirclesLabels(testPhase: TestGenerationPhase): List<JLabel> {
        return when (testPhase) {
            TestGenerationPhase.TEST_CASE_NOT_IDENTIFIED -> circlesTestCaseNotIdentified()
            TestGenerationPhase.TEST_CASE_IDENTIFIED -> circlesTestCaseIdentified()
            TestGenerationPhase.TEST_DATA_POPULATED -> circlesTestDataPopulated()
            TestGenerationPhase.TEST_CODE_GENERATED -> circlesTestCodeGenerated()
            TestGenerationPhase.TEST_EXECUTION_NOT_FOUND -> circlesTestExecutionNotFound()
            TestGenerationPhase.TEST_EXECUTION_RUNNING -> circlesTestExecutionRunning()
            TestGenerationPhase.TEST_EXECUTION_VERIFIED -> circlesTestExecutionVerified()
            TestGenerationPhase.TEST_EXECUTION_FAILED -> circlesTestExecutionFailed()
            TestGenerationPhase.TEST_EXECUTION_TIMEOUT -> circlesTestExecutionTimeout()
            TestGenerationPhase.TEST_COMPILATION_ERROR -> circlesTestCompilationError()
            TestGenerationPhase.TEST_EXECUTION_HAS_TODO -> circlesTestExecutionHasTodo()
            TestGenerationPhase.TEST_EXECUTION_SKIPPED -> circlesTestExecutionSkipped()
        }
    }

    /**
     * Not identified: all four circles grey, each tooltip naming its phase as incomplete.
     */
    private fun circlesTestCaseNotIdentified(): List<JLabel> {
        return listOf(
            notDoneCircleForPhase(TestGenerationPhase.TEST_CASE_IDENTIFIED),
            notDoneCircleForPhase(TestGenerationPhase.TEST_DATA_POPULATED),
            notDoneCircleForPhase(TestGenerationPhase.TEST_CODE_GENERATED),
            notDoneCircleForPhase(TestGenerationPhase.TEST_EXECUTION_VERIFIED),
        )
    }

    private fun circlesTestCaseIdentified(): List<JLabel> {
        return listOf(
            doneCircleForPhase(TestGenerationPhase.TEST_CASE_IDENTIFIED),
            notDoneCircleForPhase(TestGenerationPhase.TEST_DATA_POPULATED),
            notDoneCircleForPhase(TestGenerationPhase.TEST_CODE_GENERATED),
            notDoneCircleForPhase(TestGenerationPhase.TEST_EXECUTION_VERIFIED),
        )
    }

    private fun circlesTestDataPopulated(): List<JLabel> {
        return listOf(
            doneCircleForPhase(TestGenerationPhase.TEST_CASE_IDENTIFIED),
            doneCircleForPhase(TestGenerationPhase.TEST_DATA_POPULATED),
            notDoneCircleForPhase(TestGenerationPhase.TEST_CODE_GENERATED),
            notDoneCircleForPhase(TestGenerationPhase.TEST_EXECUTION_VERIFIED),
        )
    }

    private fun circlesTestCodeGenerated(): List<JLabel> {
        return listOf(
            doneCircleForPhase(TestGenerationPhase.TEST_CASE_IDENTIFIED),
            doneCircleForPhase(TestGenerationPhase.TEST_DATA_POPULATED),
            doneCircleForPhase(TestGenerationPhase.TEST_CODE_GENERATED),
            notDoneCircleForPhase(TestGenerationPhase.TEST_EXECUTION_VERIFIED),
        )
    }

    /**
     * Three green circles plus an animated one that a one-shot timer turns into a yellow timed-out
     * circle after 10000 ms.
     */
    private fun circlesTestExecutionRunning(): List<JLabel> {
        val timeoutInMills = 10000
        val runningCircle = runningCircleForTestExecutionRunning()

        // The timer keeps the label, not the panel. If load has replaced the children before it
        // fires, the swap happens in the detached old circles panel and the visible row is
        // unchanged.
        Timer(timeoutInMills) {
            val executionTimedOutCircle = executionTimedOutCircleForTestExecution()
            val parent = runningCircle.parent
            // The running circle is the last of the four, so removing it and appending the
            // replacement keeps the timed-out circle in fourth position.
            parent.remove(runningCircle)
            parent.add(executionTimedOutCircle)
            parent.revalidate()
            parent.repaint()
        }.apply {
            isRepeats = false
            start()
        }

        return listOf(
            doneCircleForPhase(TestGenerationPhase.TEST_CASE_IDENTIFIED),
            doneCircleForPhase(TestGenerationPhase.TEST_DATA_POPULATED),
            doneCircleForPhase(TestGenerationPhase.TEST_CODE_GENERATED),
            runningCircle
        )
    }

    private fun circlesTestExecutionVerified(): List<JLabel> {
        return listOf(
            doneCircleForPhase(TestGenerationPhase.TEST_CASE_IDENTIFIED),
            doneCircleForPhase(TestGenerationPhase.TEST_DATA_POPULATED),
            doneCircleForPhase(TestGenerationPhase.TEST_CODE_GENERATED),
            doneCircleForPhase(TestGenerationPhase.TEST_EXECUTION_VERIFIED),
        )
    }

    /**
     * The fourth circle is red, and its tooltip tells the user to configure the output directory
     * as a test source root.
     */
    private fun circlesTestExecutionNotFound(): List<JLabel> {
        return listOf(
            doneCircleForPhase(TestGenerationPhase.TEST_CASE_IDENTIFIED),
            doneCircleForPhase(TestGenerationPhase.TEST_DATA_POPULATED),
            doneCircleForPhase(TestGenerationPhase.TEST_CODE_GENERATED),
            executionTimeoutCircleForForTestExecutionNotFound()
        )
    }

    /**
     * This listener-driven timeout shows a red circle, unlike the yellow one the running timer
     * swaps in.
     */
    private fun circlesTestExecutionTimeout(): List<JLabel> {
        return listOf(
            doneCircleForPhase(TestGenerationPhase.TEST_CASE_IDENTIFIED),
            doneCircleForPhase(TestGenerationPhase.TEST_DATA_POPULATED),
            doneCircleForPhase(TestGenerationPhase.TEST_CODE_GENERATED),
            executionTimeoutCircleForForTestExecutionVerified(),
        )
    }

    /**
     * Compilation errors reuse the verification phase name on the red circle, with a compilation
     * error suffix.
     */
    private fun circlesTestCompilationError(): List<JLabel> {
        return listOf(
            doneCircleForPhase(TestGenerationPhase.TEST_CASE_IDENTIFIED),
            doneCircleForPhase(TestGenerationPhase.TEST_DATA_POPULATED),
            doneCircleForPhase(TestGenerationPhase.TEST_CODE_GENERATED),
            compilationErrorCircleForForTest(),
        )
    }

    private fun circlesTestExecutionFailed(): List<JLabel> {
        return listOf(
            doneCircleForPhase(TestGenerationPhase.TEST_CASE_IDENTIFIED),
            doneCircleForPhase(TestGenerationPhase.TEST_DATA_POPULATED),
            doneCircleForPhase(TestGenerationPhase.TEST_CODE_GENERATED),
            failedCircleForTestExecutionVerified(),
        )
    }

    private fun circlesTestExecutionSkipped(): List<JLabel> {
        return listOf(
            doneCircleForPhase(TestGenerationPhase.TEST_CASE_IDENTIFIED),
            doneCircleForPhase(TestGenerationPhase.TEST_DATA_POPULATED),
            doneCircleForPhase(TestGenerationPhase.TEST_CODE_GENERATED),
            skippedCircleForForTestExecutionVerified(),
        )
    }

    private fun circlesTestExecutionHasTodo(): List<JLabel> {
        return listOf(
            doneCircleForPhase(TestGenerationPhase.TEST_CASE_IDENTIFIED),
            doneCircleForPhase(TestGenerationPhase.TEST_DATA_POPULATED),
            doneCircleForPhase(TestGenerationPhase.TEST_CODE_GENERATED),
            skippedWithTodoCircleForForTestExecutionVerified()
        )
    }

    /**
     * Tooltip reads as the phase description followed by a green Completed span, for example an
     * identified phase marked Completed.
     */
    private fun doneCircleForPhase(phase: TestGenerationPhase): JLabel {
        return createIcon(IxnevioIcons.greenCircle()).apply {
            this.toolTipText = "${phase.description}${completedTooltip()}"
        }
    }

    private fun notDoneCircleForPhase(phase: TestGenerationPhase): JLabel {
        return createIcon(IxnevioIcons.grayCircle()).apply {
            this.toolTipText = "${phase.description}${incompleteTooltip()}"
        }
    }

    private fun failedCircleForTestExecutionVerified(): JLabel {
        return createIcon(IxnevioIcons.redCircle()).apply {
            this.toolTipText = "${TestGenerationPhase.TEST_EXECUTION_VERIFIED.description}${failedTooltip()}"
        }
    }

    private fun skippedCircleForForTestExecutionVerified(): JLabel {
        return createIcon(IxnevioIcons.yellowCircle()).apply {
            this.toolTipText = "${TestGenerationPhase.TEST_EXECUTION_SKIPPED.description}${skippedTooltip()}"
        }
    }

    private fun skippedWithTodoCircleForForTestExecutionVerified(): JLabel {
        return createIcon(IxnevioIcons.yellowCircle()).apply {
            this.toolTipText = "${TestGenerationPhase.TEST_EXECUTION_HAS_TODO.description}${skippedTooltip()}"
        }
    }

    private fun runningCircleForTestExecutionRunning(): JLabel {
        return createIcon(IxnevioAnimatedIcons.CIRCLE).apply {
            this.toolTipText = "${TestGenerationPhase.TEST_EXECUTION_RUNNING.description}${executionTimeoutTooltip()}"
        }
    }

    /**
     * Built only by the timer in circlesTestExecutionRunning when a run stays on screen for 10 s.
     */
    private fun executionTimedOutCircleForTestExecution(): JLabel {
        return createIcon(IxnevioIcons.yellowCircle()).apply {
            this.toolTipText = "${TestGenerationPhase.TEST_EXECUTION_TIMEOUT.description}${executionTimeoutTooltip()}"
        }
    }

    /**
     * Red circle whose tooltip is the longer notFoundTooltip message, not a status word.
     */
    private fun executionTimeoutCircleForForTestExecutionNotFound(): JLabel {
        return createIcon(IxnevioIcons.redCircle()).apply {
            this.toolTipText = "${TestGenerationPhase.TEST_EXECUTION_NOT_FOUND.description}${notFoundTooltip()}"
        }
    }

    private fun executionTimeoutCircleForForTestExecutionVerified(): JLabel {
        return createIcon(IxnevioIcons.redCircle()).apply {
            this.toolTipText = "${TestGenerationPhase.TEST_EXECUTION_VERIFIED.description}${executionTimeoutTooltip()}"
        }
    }

    private fun compilationErrorCircleForForTest(): JLabel {
        return createIcon(IxnevioIcons.redCircle()).apply {
            this.toolTipText = "${TestGenerationPhase.TEST_EXECUTION_VERIFIED.description}${compilationErrorTooltip()}"
        }
    }

    /**
     * Wraps any icon, static or animated, in a right-aligned 17x20 label with tooltip hover
     * handling.
     */
    private fun createIcon(reference: Icon): JLabel {
        return JLabel(reference).apply {
            this.addMouseListener(object : MouseAdapter() {
                override fun mouseEntered(me: MouseEvent) {
                    // The ToolTipManager is shared, so while the pointer is over a circle, every
                    // tooltip in the application dismisses after 100 ms.
                    ToolTipManager.sharedInstance().dismissDelay = 100
                }

                override fun mouseExited(me: MouseEvent) {
                    ToolTipManager.sharedInstance().dismissDelay = defaultDismissTimeout
                }
            })
            horizontalAlignment = SwingConstants.RIGHT
            preferredSize = circleDimension
        }
    }

    /**
     * Tooltip suffixes are HTML fragments joined directly after the phase description; this one
     * alone has no colour span.
     */
    private fun incompleteTooltip(): String = ": &nbsp;Incomplete"

    private fun completedTooltip(): String = ": &nbsp;<span style='color: ${IxnevioColors.toHexString(IxnevioColors.textSuccess())}'>Completed</span>"

    private fun failedTooltip(): String = ": &nbsp;<span style='color: ${IxnevioColors.toHexString(IxnevioColors.textError())}'>Failed</span>"

    private fun skippedTooltip(): String = ": &nbsp;<span style='color: ${IxnevioColors.toHexString(IxnevioColors.textWarning())}'>Skipped</span>"

    /**
     * Builds an error-coloured message that names generatedTestOutputDirectory and embeds, in a
     * nested link-coloured span, the documentation link looked up by key in IxnevioUrlsBundle.
     */
    private fun notFoundTooltip(): String {
        val notFoundTooltip: StringBuilder = StringBuilder().append(": &nbsp;")
            .append("<span style='color: ${IxnevioColors.toHexString(IxnevioColors.textError())}'>")
            .append("Please make sure to configure test folder - ${testManager.generatedTestOutputDirectory}")
            .append(" in the project as Test Source Root - ")
            .append("<span style='color: ${IxnevioColors.toHexString(IxnevioColors.textLink())}'>")
            .append("“${IxnevioUrlsBundle.getDocLink("JETBRAINS_TEST_ROOT_DOC_LINK")}”")
            .append("</span>")
            .append(" - in Intellij.")
            .append("</span>")

        // The inner link span is closed before the outer error span, so the text after the link
        // keeps the error colour.
        return notFoundTooltip.toString()
    }

    /**
     * Used only on the fourth circle in the compilation error phase.
     */
    private fun compilationErrorTooltip(): String = ": &nbsp;<span style='color: ${IxnevioColors.toHexString(IxnevioColors.textError())}'>Test compilation error</span>"

    /**
     * Shared by the running, timed-out and listener-driven timeout circles, so all three show the
     * same timeout text.
     */
    private fun executionTimeoutTooltip(): String = ": &nbsp;<span style='color: ${IxnevioColors.toHexString(IxnevioColors.textError())}'>Test execution timeout</span>"
}
