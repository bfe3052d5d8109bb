/*
 * Renders the lifecycle of one test-generation target as a scrolling, vertically stacked list of
 * phase sections: analysis, generation, build and run. testSelected empties the inner content
 * panel and calls the four phase renderers in that fixed order, and each renderer adds a section
 * only when its phase object is non-null. The generation renderer stores the generated test cases
 * in a field. The run renderer then looks up each executed case by name in that stored list, which
 * testSelected does not reset; only clear sets it back to null. Clicking a class or test-case
 * label opens the matching source in the editor, and reload reapplies theme colors that were
 * captured at construction.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.content.execution

import ai.ixnevio.core.common.util.ClassUtil
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.font.IxnevioFont
import ai.ixnevio.unit.plugin.test.generated.TestExecutionStatus
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.component.label.SPErrorLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPInfoLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPSuccessLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPWarningLabel
import ai.ixnevio.unit.plugin.ui.component.opaque.SPTransparentPanel
import ai.ixnevio.unit.plugin.ui.component.opaque.SPTransparentVerticalBoxPanel
import ai.ixnevio.unit.plugin.ui.component.opaque.SPTransparentVerticalPanel
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.generation.LifecyclePhases
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.generation.MethodResult
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.generation.RunPhase
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.status.TestCase
import ai.ixnevio.unit.plugin.ui.utils.IxnevioEditorUtil
import ai.ixnevio.unit.plugin.util.FontUtil

import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.VerticalFlowLayout
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.terminal.TerminalUiSettingsManager
import com.intellij.ui.JBColor
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.TransparentPanel

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Font
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.ScrollPaneConstants

const val completedStatus = " (Completed)"

const val failedStatus = " (Failed)"

/**
 * Bordered container whose single child holds a scroll pane with the phase sections; project is
 * used to open files and resolve PSI classes on click.
 */
class DetailsPanel(val project: Project) : JPanel() {

    /**
     * Assigned inside createDetailsPanel, which init calls, so it is set before any public method
     * can run; every phase section is added here and all are removed on each selection or clear.
     */
    private lateinit var contentDetailsPanel: JPanel

    /**
     * Null until a completed generation phase is rendered; insertTestMethodInfo reads it to decide
     * which run results get a row.
     */
    private var testCasesGenerated: List<TestCase>? = null

    init {
        layout = BorderLayout()
        // One-pixel line in the theme separator color; reload sets it again because the color is
        // taken as a value here.
        border = BorderFactory.createLineBorder(IxnevioColors.separatorBorder(), 1)

        val container = JPanel(BorderLayout())

        val details = createDetailsPanel()
        val progressPanel = JPanel().apply {
            size = Dimension(100  , 1)
        }

        container.add(details, BorderLayout.CENTER)

        // Uses the terminal console font name but keeps the style and size of this panel's font at
        // construction time.
        IxnevioFont.apply(
            container,
            Font(
                TerminalUiSettingsManager.getInstance().editorColorsScheme.consoleFontName,
                font.style,
                font.size
            )
        )

        add(container)
    }

    /**
     * Builds the scroll pane and, as a side effect, creates and assigns contentDetailsPanel, so it
     * must run before testSelected, clear or reload.
     */
    private fun createDetailsPanel(): JScrollPane {
        val detailsPanel = JPanel(BorderLayout())
        // The true argument asks ScrollPaneFactory for a scroll pane without its own border; the
        // vertical bar is always shown, the horizontal one only when a row is wider than the
        // viewport.
        val detailsScrollPane = ScrollPaneFactory.createScrollPane(detailsPanel, true).apply {
            verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
            horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
        }
        // Padded 10 top, 15 left and 30 right; VerticalFlowLayout stacks the phase sections top to
        // bottom in the order they are added.
        contentDetailsPanel = JPanel().also {
            detailsPanel.add(it, BorderLayout.CENTER)
            it.background = IxnevioColors.consoleOutput()
            it.border = BorderFactory.createEmptyBorder(
                /* top = */ 10,
                /* left = */ 15,
                /* bottom = */ 0,
                /* right = */ 30
            )
            it.layout = VerticalFlowLayout()
        }

        return detailsScrollPane
    }

    /**
     * Rebuilds the view for one target; generation must be processed before run, because the run
     * section reads the test cases that the generation section stores.
     */
    fun testSelected(phases: LifecyclePhases) {
        contentDetailsPanel.removeAll()
        // Nothing is stored about the previous target except testCasesGenerated, which stays from
        // an earlier call when this phases object has no completed generation phase.
        contentDetailsPanel.revalidate()

        processAnalyzePhase(phases, contentDetailsPanel)
        processGenerationPhase(phases, contentDetailsPanel)
        processBuildPhase(phases, contentDetailsPanel)
        processRunPhase(phases, contentDetailsPanel)

        // Revalidating the outer panel makes the scroll pane recompute its size for the newly
        // added sections.
        revalidate()
    }

    fun clear() {
        contentDetailsPanel.removeAll()
        contentDetailsPanel.revalidate()
        // removeAll only changes the child list; revalidate lays out again and repaint redraws the
        // area the removed sections covered.
        contentDetailsPanel.repaint()

        // Resetting here means a later run section cannot match cases from a previously shown
        // target.
        testCasesGenerated = null
    }

    /**
     * Three outcomes: completed and skipped gives a single plain line with no collapsible section;
     * otherwise a header naming the class is built, and only a completed phase adds a status plus
     * warning or error details. A null skipped counts as not skipped.
     */
    private fun processAnalyzePhase(phases: LifecyclePhases, parentPanel: JPanel) {
        phases.analyzingPhase?.let { analyzingPhase ->
            if (analyzingPhase.completed && analyzingPhase.skipped == true) {
                SPTransparentPanel().let { phaseDescriptionPanel ->
                    phaseDescriptionPanel.add(JLabel("The test has been skipped based on user's input"))

                    parentPanel.add(phaseDescriptionPanel)
                }
            } else {
                val phaseDescriptionPanel = SPTransparentPanel()
                val contentPanel: JPanel = SPTransparentVerticalPanel()
                val collapsePanel = SPCollapsibleDetailsPanel(phaseDescriptionPanel, contentPanel)

                // buildLinkLabel applies ClassUtil.extractClassName again to this already
                // extracted name.
                val sourceClassName = ClassUtil.extractClassName(analyzingPhase.sourceClass)
                val classUnderTestLabel =
                    buildLinkLabel(sourceClassName) {
                        // The phase is read again when the label is clicked, and the !! assertions
                        // throw if analyzingPhase or its sourceClass is null at that moment.
                        IxnevioEditorUtil.openFile(project, phases.analyzingPhase!!.sourceClass!!)
                    }

                phaseDescriptionPanel.apply {
                    add(JLabel("Analyzing the"))
                    add(classUnderTestLabel)
                    add(JLabel("class"))
                }

                if (analyzingPhase.completed) {
                    // An empty error list means success; any error switches the header to Failed
                    // and lists the messages instead of the warnings.
                    val errors = analyzingPhase.errors
                    if (errors.isEmpty()) {
                        phaseDescriptionPanel.add(JLabel(" (Completed)"))

                        val highComplexityMethods = analyzingPhase.highComplexityMethods
                        // The text uses the list size, so three high-complexity methods give "3
                        // warning found" next to the Completed marker.
                        if (highComplexityMethods.isNotEmpty()) {
                            phaseDescriptionPanel.apply {
                                add(JLabel(" - "))
                                add(
                                    SPWarningLabel(
                                        "${highComplexityMethods.size} warning found",
                                        true
                                    )
                                )
                            }
                        }

                        // One row per method, indented 25 pixels, with the underlined method name
                        // followed by the complexity note, both in a reduced font.
                        for (method in highComplexityMethods) {
                            val highComplexityPanel = TransparentPanel().apply {
                                border = BorderFactory.createEmptyBorder(
                                    /* top = */ 0,
                                    /* left = */ 25,
                                    /* bottom = */ 0,
                                    /* right = */ 0
                                )
                            }

                            val highComplexityLabel1 = SPWarningLabel(
                                method
                            ).run {
                                font = FontUtil.decreaseSize(
                                    font = FontUtil.makeUnderline(font),
                                    fontSize = 2.0f
                                )
                                this
                            }
                            val highComplexityLabel2 = SPWarningLabel(
                                "has HIGH cyclomatic complexity"
                            ).run {
                                font = FontUtil.decreaseSize(
                                    font = font,
                                    fontSize = 2.0f
                                )
                                this
                            }

                            highComplexityPanel.apply {
                                add(highComplexityLabel1)
                                add(highComplexityLabel2)
                            }

                            contentPanel.add(highComplexityPanel)
                        }
                    } else {
                        // Indented 25 pixels like the warning rows, so both kinds of detail line
                        // up under the header.
                        val errorPanel = SPTransparentVerticalPanel().apply {
                            border = BorderFactory.createEmptyBorder(
                                /* top = */ 0,
                                /* left = */ 25,
                                /* bottom = */ 0,
                                /* right = */ 0
                            )
                        }
                        phaseDescriptionPanel.add(SPErrorLabel(" (Failed)"))

                        // The count line comes first, then one bullet per error carrying that
                        // error's message.
                        errorPanel.add(SPErrorLabel("${errors.size} error found: "))

                        errors.forEach {
                            errorPanel.add(
                                SPErrorLabel("• Error analyzing target class - ${it.message}")
                            )
                        }

                        contentPanel.add(errorPanel)
                    }
                }

                // Added even when the phase is not completed, in which case only the header
                // "Analyzing the <class> class" appears with an empty content panel.
                parentPanel.add(collapsePanel)
            }
        }
    }

    /**
     * The header is always shown when the phase exists; only a completed phase adds the class
     * link, the count, the grouped case list and the stored test cases.
     */
    private fun processGenerationPhase(phases: LifecyclePhases, parentPanel: JPanel) {
        phases.generationPhase?.let { generationPhase ->
            val phaseDescriptionPanel = SPTransparentPanel()
            val contentPanel = SPTransparentVerticalPanel()
            val collapsePanel = SPCollapsibleDetailsPanel(phaseDescriptionPanel, contentPanel)

            phaseDescriptionPanel.add(JLabel("Generate test code"))

            if (generationPhase.completed) {
                // Stored before the labels are built so the run section of the same testSelected
                // call can resolve its cases against this list.
                testCasesGenerated = generationPhase.testCases

                val generatedTestClassLabel =
                    buildLinkLabel(ClassUtil.extractClassName(generationPhase.generatedClassName!!)) {
                        IxnevioEditorUtil.openFile(project, phases.generationPhase!!.generatedClassName!!)
                    }
                phaseDescriptionPanel.add(generatedTestClassLabel)

                phaseDescriptionPanel.apply {
                    add(JLabel(" (Completed)"))
                    add(JLabel(" - "))
                    // The number shown is the phase's numberOfTestCases field, not the size of
                    // testCases, so the header and the list below come from separate values.
                    add(
                        SPInfoLabel(
                            "${generationPhase.numberOfTestCases} test cases generated",
                            true
                        )
                    )
                }

                val generatedTestsPanel = SPTransparentVerticalBoxPanel().apply {
                    border = BorderFactory.createEmptyBorder(
                        /* top = */ 0,
                        /* left = */ 25,
                        /* bottom = */ 0,
                        /* right = */ 0
                    )
                }

                // groupBy keeps the first-seen order of signatures and the order of cases inside
                // each group: cases a(m1), b(m2), c(m1) give m1 with a and c, then m2 with b.
                val testCasesByMethod = generationPhase.testCases.groupBy { it.presentableMethodSignature }

                for ((method, testCases) in testCasesByMethod) {
                    generatedTestsPanel.add(
                        JLabel("METHOD: $method").apply {
                            this.foreground = JBColor.GRAY
                            font = FontUtil.decreaseSize(
                                font = font,
                                fontSize = 2.0f
                            )
                        }
                    )
                    // Spacing is 8 pixels under each method header, 5 after every case and 10
                    // after each group.
                    generatedTestsPanel.add(Box.createRigidArea(Dimension(0, 8)))

                    for (testCase in testCases) {
                        // No status color is passed, so the label's foreground is set to null and
                        // Swing falls back to the parent's foreground.
                        insertTestCase(generatedTestsPanel, phases, testCase)
                        generatedTestsPanel.add(Box.createRigidArea(Dimension(0, 5)))
                    }

                    generatedTestsPanel.add(Box.createRigidArea(Dimension(0, 10)))
                }

                contentPanel.add(generatedTestsPanel)
            }

            parentPanel.add(collapsePanel)
        }
    }

    /**
     * Completed with compilation errors shows Failed plus the bundled message; completed without
     * errors shows Completed; an unfinished phase shows only the header.
     */
    private fun processBuildPhase(phases: LifecyclePhases, parentPanel: JPanel) {
        phases.buildPhase?.let { buildPhase ->
            val phaseDescriptionPanel = SPTransparentPanel()
            val contentPanel = SPTransparentVerticalPanel()
            val collapsePanel = SPCollapsibleDetailsPanel(phaseDescriptionPanel, contentPanel)

            phaseDescriptionPanel.add(JLabel("Building test file"))

            if (buildPhase.completed && buildPhase.compilationErrors) {
                phaseDescriptionPanel.add(SPErrorLabel(" (Failed)"))

                val errorPanel = SPTransparentPanel().apply {
                    this.border = BorderFactory.createEmptyBorder(
                        /* top = */ 0,
                        /* left = */ 25,
                        /* bottom = */ 0,
                        /* right = */ 0
                    )
                }

                errorPanel.add(
                    SPErrorLabel(
                        IxnevioBundle.message("test_compilation_error")
                    ).apply {
                        font = FontUtil.decreaseSize(
                            font = font,
                            fontSize = 2.0f
                        )
                    }
                )
                contentPanel.add(errorPanel)
            } else if (buildPhase.completed) {
                phaseDescriptionPanel.add(JLabel(" (Completed)"))
            }

            parentPanel.add(collapsePanel)
        }
    }

    /**
     * Only a completed run adds the summary labels and the per-method breakdown; otherwise the
     * header stands alone.
     */
    private fun processRunPhase(phases: LifecyclePhases, parentPanel: JPanel) {
        phases.runPhase?.let { runPhase ->
            val phaseDescriptionPanel = SPTransparentPanel()
            val contentPanel = SPTransparentVerticalPanel()
            val collapsePanel = SPCollapsibleDetailsPanel(phaseDescriptionPanel, contentPanel)

            phaseDescriptionPanel.add(JLabel("Run the test"))

            if (runPhase.completed) {
                phaseDescriptionPanel.add(JLabel(" (Completed) - "))

                // The list can be empty when every count is zero, leaving the header ending in "
                // (Completed) - ".
                buildGlobalStatusLabels(runPhase).forEach(phaseDescriptionPanel::add)

                val ranDetailsTestsPanel = buildRanDetailsPanel(phases)
                contentPanel.add(ranDetailsTestsPanel)
            }

            parentPanel.add(collapsePanel)
        }
    }

    /**
     * Sums each counter over all methods and adds a label only for non-zero totals, in the order
     * succeeded, failed, disabled, timeout. Two methods with 2 and 1 successes and 0 and 1
     * failures give "3 succeeded" and "1 failed".
     */
    private fun buildGlobalStatusLabels(runPhase: RunPhase): List<JLabel> {
        val statusLabels = mutableListOf<JLabel>()

        val numberSuccess = runPhase.methods.sumOf(MethodResult::numberSuccess)
        val numberFailed = runPhase.methods.sumOf(MethodResult::numberFailed)
        val numberSkipped = runPhase.methods.sumOf(MethodResult::numberSkipped)
        val numberTimeout = runPhase.methods.sumOf(MethodResult::numberTimeout)

        if (numberSuccess > 0) {
            statusLabels.add(
                SPSuccessLabel("$numberSuccess succeeded", true)
            )
        }

        if (numberFailed > 0) {
            statusLabels.add(
                SPErrorLabel("$numberFailed failed", true)
            )
        }

        if (numberSkipped > 0) {
            statusLabels.add(
                SPWarningLabel("$numberSkipped disabled", true)
            )
        }

        if (numberTimeout > 0) {
            statusLabels.add(
                SPWarningLabel("$numberTimeout timeout", true)
            )
        }

        return statusLabels
    }

    /**
     * The !! holds because the only caller runs inside runPhase?.let. Per method it adds a row
     * with the signature and its counts, a panel of case rows, and a 5 pixel gap.
     */
    private fun buildRanDetailsPanel(phases: LifecyclePhases): JPanel {
        return phases.runPhase!!.let { runPhase ->
            val ranDetailsTestsPanel = SPTransparentVerticalBoxPanel().apply {
                border = BorderFactory.createEmptyBorder(
                    /* top = */ 0,
                    /* left = */ 25,
                    /* bottom = */ 0,
                    /* right = */ 0
                )
            }

            runPhase.methods.forEach { method ->
                ranDetailsTestsPanel.add(
                    SPTransparentPanel().also { methodLabelPanel ->
                        methodLabelPanel.add(
                            createMethodLabel(method.signature)
                        )

                        buildMethodStatusLabels(method).forEach(methodLabelPanel::add)
                    }
                )

                ranDetailsTestsPanel.add(
                    SPTransparentVerticalPanel(
                        /* horizontalMargin = */5,
                        /* verticalMargin = */5
                    ).let { testCasesPanel: JPanel ->
                        method.cases.forEach { testCase ->
                            insertTestMethodInfo(
                                container = testCasesPanel,
                                phases = phases,
                                testCase = testCase.testCase,
                                statusColor = getStatusColor(testCase.status)
                            )
                        }

                        testCasesPanel
                    }
                )

                ranDetailsTestsPanel.add(Box.createRigidArea(Dimension(0, 5)))
            }

            ranDetailsTestsPanel
        }
    }

    /**
     * SKIPPED and TIMEOUT share the warning color; any other status value falls back to the info
     * color.
     */
    private fun getStatusColor(status: TestExecutionStatus): Color {
        return when (status) {
            TestExecutionStatus.SUCCESS -> IxnevioColors.textSuccess()
            TestExecutionStatus.FAILED -> IxnevioColors.textError()
            TestExecutionStatus.SKIPPED -> IxnevioColors.textWarning()
            TestExecutionStatus.TIMEOUT -> IxnevioColors.textWarning()
            else -> IxnevioColors.textInfo()
        }
    }

    /**
     * Same gray, reduced font styling as the method headers in the generation section, so both
     * sections look alike.
     */
    private fun createMethodLabel(signature: String): JLabel =
        JLabel("METHOD: $signature").apply {
            foreground = JBColor.GRAY
            font = FontUtil.decreaseSize(
                font = font,
                fontSize = 2.0f
            )
        }

    /**
     * Styled as a hyperlink with a hand cursor and underline; every mouse click, whatever the
     * button, runs the action.
     */
    private fun buildLinkLabel(label: String, action: Runnable): JLabel =
        JLabel(ClassUtil.extractClassName(label)).apply {
            foreground = IxnevioColors.textLink()
            cursor = Cursor(Cursor.HAND_CURSOR)
            font = FontUtil.makeUnderline(font)
            addMouseListener(object : MouseAdapter() {
                override fun mouseClicked(e: MouseEvent?) = action.run()
            })
        }

    /**
     * Per-method counterpart of buildGlobalStatusLabels with parenthesized text and a smaller
     * font; a method with 2 successes and 1 timeout yields "(2 succeeded)" and "(1 timeout)".
     */
    private fun buildMethodStatusLabels(method: MethodResult): List<JLabel> {
        val statusLabels = mutableListOf<JLabel>()

        if (method.numberSuccess > 0) {
            statusLabels += SPSuccessLabel(
                "(${method.numberSuccess} succeeded)",
                false
            ).apply {
                font = FontUtil.decreaseSize(
                    font = font,
                    fontSize = 2.0f
                )
            }
        }

        if (method.numberFailed > 0) {
            statusLabels += SPErrorLabel(
                "(${method.numberFailed} failed)",
                false
            ).apply {
                font = FontUtil.decreaseSize(
                    font = font,
                    fontSize = 2.0f
                )
            }
        }

        if (method.numberSkipped > 0) {
            statusLabels += SPWarningLabel(
                "(${method.numberSkipped} disabled)",
                false
            ).apply {
                font = FontUtil.decreaseSize(
                    font = font,
                    fontSize = 2.0f
                )
            }
        }

        if (method.numberTimeout > 0) {
            statusLabels += SPWarningLabel(
                "(${method.numberTimeout} timeout)",
                false
            ).apply {
                font = FontUtil.decreaseSize(
                    font = font,
                    fontSize = 2.0f
                )
            }
        }

        return statusLabels
    }

    // Shows the run result only for test cases known from the generation phase
    private fun insertTestMethodInfo(
        container: JPanel,
        phases: LifecyclePhases,
        testCase: TestCase,
        statusColor: Color
    ) {
        // Cases are matched by their testCase name and the first match wins, so the row shows the
        // generated TestCase and its click target, colored by the run status.
        val testCaseGenerated = testCasesGenerated
            ?.firstOrNull { it.testCase == testCase.testCase }
            ?: return

        insertTestCase(
            parentPanel = container,
            phases = phases,
            testCase = testCaseGenerated,
            statusColor = statusColor,
        )
    }

    /**
     * Builds one clickable bullet row; without a statusColor the row inherits its parent's
     * foreground.
     */
    private fun insertTestCase(
        parentPanel: JPanel,
        phases: LifecyclePhases,
        testCase: TestCase,
        statusColor: Color? = null
    ) {
        // The text is a bullet and the test name, for example "• testParse".
        val testCaseLabel = JLabel("• ${testCase.testCase}").apply {
            foreground = statusColor
            font = FontUtil.decreaseSize(
                font = font,
                fontSize = 2.0f
            )
            cursor = Cursor(Cursor.HAND_CURSOR)
            // Opens the generated test class and moves to the clicked test method
            addMouseListener(object : MouseAdapter() {
                override fun mouseClicked(e: MouseEvent?) {
                    // Phases are read when the label is clicked, not when it is built. Nothing
                    // happens if the generated class cannot be resolved in allScope or has no
                    // method named exactly like the test case. The lookup throws if no editor can
                    // be obtained for the opened file.
                    if (phases.generationPhase != null) {
                        if (phases.generationPhase!!.generatedClassName != null) {
                            val generatedClassName = phases.generationPhase!!.generatedClassName!!

                            // generatedClassName is passed to findClass, which expects a fully
                            // qualified name; the lookup covers the whole project and its
                            // libraries.
                            val psiTestClass = JavaPsiFacade.getInstance(project)
                                .findClass(generatedClassName, GlobalSearchScope.allScope(project)) ?: return
                            // PsiClass.methods lists only methods declared in the class itself,
                            // and with overloads the first one with that name is used.
                            val psiTestMethod = psiTestClass.methods.firstOrNull { it.name == testCase.testCase } ?: return

                            // The file is opened only after both PSI lookups succeed, so an
                            // unresolved class or method leaves the editor untouched.
                            val fileEditor = IxnevioEditorUtil.openFile(project, generatedClassName)
                            IxnevioEditorUtil.moveToMethod(
                                referenceEditor = EditorUtil.getEditorEx(fileEditor)!!,
                                method = psiTestMethod
                            )
                        }
                    }
                }
            })
        }

        parentPanel.add(testCaseLabel)
    }

    fun reload() {
        // These colors are captured as values at construction, so they have to be set again here
        // to follow the current IxnevioColors values.
        border = BorderFactory.createLineBorder(IxnevioColors.separatorBorder(), 1)
        // The inner panel gets the console background again; the labels already added keep the
        // colors they were given when built.
        contentDetailsPanel.background = IxnevioColors.consoleOutput()
    }
}
