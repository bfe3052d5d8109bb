/*
 * Lets the user pick a method of the class under test, see its analysed code paths, tick some of
 * them and generate tests for the ticked ones. load() turns the stored test method into a
 * MethodWithPaths through the class model and then rebuilds mainPanel from scratch: a method combo
 * box, then either the path list or a complexity gate, then a footer. Every listener registered in
 * init, the sort combo and a matching class rename lead back to load(), so the view is rebuilt
 * rather than patched. Generation reads the inherited pathSelection map, solves each ticked path's
 * inputs, groups the results by method and passes them to generateTest.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.core.extractor.input.parameter.MethodInfo
import ai.ixnevio.core.extractor.input.parameter.MethodInputParameters
import ai.ixnevio.core.extractor.input.parameter.PathInputParameters
import ai.ixnevio.core.parser.model.Complexity
import ai.ixnevio.core.parser.model.MethodWithPaths
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.base.IxnevioDirectoryChangeListener
import ai.ixnevio.unit.plugin.error.runtime.CatchError
import ai.ixnevio.unit.plugin.listeners.IxnevioDataListener
import ai.ixnevio.unit.plugin.listeners.TestSavedListener
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.topics.ClassRenamedListener
import ai.ixnevio.unit.plugin.topics.LaunchingError
import ai.ixnevio.unit.plugin.topics.IxnevioTopics
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.testcode.infopanel.ComplexityPanel
import ai.ixnevio.unit.plugin.ui.testcode.infopanel.CouldNotProcessMethodPanel
import ai.ixnevio.unit.plugin.ui.testcode.stub.PathSortingOptions
import ai.ixnevio.unit.plugin.ui.utils.SignatureInfo
import ai.ixnevio.unit.plugin.ui.utils.SignatureUtil
import ai.ixnevio.unit.plugin.ui.utils.getMethodFromSignatureInfo
import ai.ixnevio.unit.plugin.ui.utils.getPsiClass
import ai.ixnevio.unit.plugin.ui.utils.getSignatureInfoFromMethod
import ai.ixnevio.unit.plugin.ui.utils.getSignatureInfoFromPsiMethod

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Computable
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.messages.MessageBusConnection

import java.awt.BorderLayout
import java.awt.event.ItemEvent

import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JPanel
import javax.swing.ScrollPaneConstants

import org.slf4j.MDC

/**
 * Tool-window panel for one class under test; it also listens on the application message bus for
 * class renames so it can reload when its own class gets a new name.
 */
class RootMethodAndPathSelectionPanel(
    internal val project: Project,
    referenceEditor: EditorEx,
    internal val parentDisposable: Disposable,
    internal val rootContentPanel: IxnevioComponent,
    testManager: TestGenerationManager
) : BaseRootPathPanel(
    referenceEditor, testManager
), ClassRenamedListener {

    /**
     * Set back to null on every load(); it is only revalidated when something has set it again
     * during the rebuild.
     */
    internal var complexityPanel: ComplexityPanel? = null
    /**
     * Outer wrapper handed out through component; mainPanel inside it is the part that load()
     * empties and refills.
     */
    internal val container: JPanel = DialogPanel(BorderLayout())
    private val mainPanel: JPanel = DialogPanel(BorderLayout())
    /**
     * Holds the method selector followed by either the path list or the complexity gate, with 2 px
     * vertical gaps; load() wraps it in a vertical-only scroll pane.
     */
    private val pathsPanel = JPanel(VerticalLayout(2))
    /**
     * Written by load() and newMethodSelected(); createFooterPanel dereferences it with !!, so
     * loadPathsPanel must only run once it has been assigned.
     */
    private var selectedMethod: MethodWithPaths? = null
    /**
     * These three are read by revalidateSelectionButtons right after the path list is built, so
     * the content built there must assign them first or a lateinit access error is thrown.
     */
    internal lateinit var selectAllLabel: ActionLink
    internal lateinit var unselectAllLabel: ActionLink
    internal lateinit var generateTestCodeButton: JButton
    /**
     * Keyed by class name plus presentable signature; loadPathsPanel only checks that a key is
     * present, so a stored false also skips the complexity gate.
     */
    internal val cacheClassMethodIdentifierWithComplexity = mutableMapOf<ClassMethodIdentifier, Boolean>()
    /**
     * Emptied on every load() so panels of a previously shown method are not kept.
     */
    internal val pathPhasePanel = mutableMapOf<PathBeingTested, PhasePanel>()
    internal val current = this
    internal var viewPathAction: ViewPathAction? = null
    internal var inactiveTestAction: ViewInactiveTestAction? = null
    internal var pathSortPanel: SortPanel<PathBeingTested>? = null
    /**
     * The same footer object stays in mainPanel; loadPathsPanel replaces only its contents.
     */
    private var footerPanel: JPanel = JPanel(BorderLayout())
    /**
     * False while the complexity gate is shown, which keeps the inactive-tests section out of the
     * footer.
     */
    private var inActivePanelVisible: Boolean = false

    internal lateinit var disabledPathsPanel: DialogPanel
    /**
     * Tied to parentDisposable, so the rename subscription ends when that disposable is disposed.
     */
    private val classRenameConnection: MessageBusConnection = ApplicationManager.getApplication().messageBus.connect(parentDisposable)
    /**
     * Runs on every access; Swing takes mainPanel out of its current parent before adding it, so
     * repeated calls do not duplicate it.
     */
    override val component: JPanel get() {
        container.add(mainPanel, BorderLayout.CENTER)
        container.border = BorderFactory.createEmptyBorder(20, 0, 0, 0)
        return container
    }

    /**
     * The sort panel must exist before load() runs, because loadPathsPanel reads its comparator
     * with !!.
     */
    init {
        classRenameConnection.subscribe(IxnevioTopics.CLASS_RENAMED, this)
        initPathSortingPanel()
        testManager.addIxnevioDataListener(object : IxnevioDataListener {
            override fun inputParametersFileDeleted() {
                revalidate()
            }
        })
        testManager.addIxnevioDirectoryChangeListener(object : IxnevioDirectoryChangeListener {
            override fun directoryExcluded() {
                revalidate()
            }
        })
        testManager.addTestSavedListener(object : TestSavedListener {
            override fun testSaved() {
                // A saved test only triggers a rebuild while the panel is showing; the other
                // events always reload.
                if (container.isVisible) {
                    revalidate()
                }
            }
        })
        testManager.addSavedParameterChangeListener {
            revalidate()
        }
        load()
    }

    /**
     * Does nothing when no test method is stored; a method whose signature cannot be found in the
     * class model is reported as a launching error instead of being shown.
     */
    fun load() {
        try {
            testManager.classUnderTest.getTestMethod()?.let { method ->
                getSignatureInfoFromMethod(project, method) { signatureInfo ->
                    selectedMethod =
                        ApplicationManager.getApplication().runReadAction(Computable {
                            SignatureUtil.getMethodModelFromSignatureInfo(
                                signatureInfo,
                                testManager.classModel!!
                            )
                        })
                    if (selectedMethod == null) {
                        // The error is published later on the UI thread, and the early return
                        // leaves the current UI untouched.
                        ApplicationManager.getApplication().invokeLater {
                            ApplicationManager.getApplication().messageBus
                                .syncPublisher(IxnevioTopics.LAUNCHING_ERROR_TOPIC)
                                .launchingError(
                                    LaunchingError(
                                        testManager.classUnderTest.className,
                                        IxnevioBundle.message("no_method_with_signature_found", signatureInfo),
                                        null,
                                        true
                                    )
                                )
                        }
                        return@getSignatureInfoFromMethod
                    }
                    // State from the previous method (selection, phase panels, components) is
                    // cleared before the new paths are loaded, so stale checkboxes cannot reach
                    // generation.
                    selectedMethod!!.let { paths ->
                        moveEditorTo(paths)
                        pathSelection.clear()
                        complexityPanel = null
                        pathPhasePanel.clear()
                        mainPanel.removeAll()
                        pathsPanel.removeAll()
                        val contentScrollPane = ScrollPaneFactory.createScrollPane(pathsPanel, true).apply {
                            verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
                            horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
                        }
                        loadPathsPanel(paths)
                        mainPanel.add(contentScrollPane, BorderLayout.CENTER)
                        mainPanel.add(footerPanel, BorderLayout.SOUTH)
                        complexityPanel?.revalidate()
                        pathsPanel.revalidate()
                        mainPanel.revalidate()
                    }
                }
            }
        } catch (indexNotReadyException: IndexNotReadyException) {
            // If indexes are not ready, the whole load is retried once the IDE leaves dumb mode.
            DumbService.getInstance(project).runWhenSmart {
                load()
            }
        }
    }

    /**
     * Fills pathsPanel for one method: the selector first, then paths or the complexity gate, and
     * finally the footer with its inactive count.
     */
    internal fun loadPathsPanel(method: MethodWithPaths) {
        // Paths come back already ordered by the comparator of the currently chosen sort option.
        val allPaths = loadPathsBeingTested(method, pathSortPanel!!.sortComparator)
        pathsPanel.removeAll()
        // create an instance of the ViewPathAction
        viewPathAction = ViewPathAction(
            project,
            referenceEditor,
            parentDisposable,
            rootContentPanel,
            current,
            allPaths,
            testManager
        )
        // construct the complexity panel if we need this for our selected method
        val continueComplexity =
            cacheClassMethodIdentifierWithComplexity[ClassMethodIdentifier(
                testManager.classUnderTest.className,
                method.info.presentableSignature
            )]
        pathsPanel.add(renderSelectMethodPanel(method))
        var displayCompletePanel = true
        // The gate is skipped when the method is cached, has LOW complexity or already has a test
        // file. Example: a HIGH method with no test file and no cache entry shows the complexity
        // panel and sets displayCompletePanel to false.
        if (continueComplexity != null || method.complexity == Complexity.LOW || testManager.testFileExists()) {
            pathsPanel.add(renderMethodCodePathsPanel(allPaths))
        } else {
            pathsPanel.add(renderMethodComplexity(method)); displayCompletePanel = false
        }
        inActivePanelVisible = displayCompletePanel;
        // Counts deleted or system-ignored paths; with five paths of which one is deleted and one
        // ignored, the footer shows 2.
        val inActiveTestCount = allPaths.count { it.inputParameters.isIgnoredBySystem || it.inputParameters.isDeleted }
        footerPanel.removeAll()
        footerPanel.add(createFooterPanel(inActiveTestCount))
        footerPanel.revalidate()
    }

    /**
     * Builds the lookup key from the method name (required non-null) and the value types of its
     * parameters, in order.
     */
    private fun getSignatureInfoFromMethodModel(method: MethodWithPaths): SignatureInfo {
        return SignatureInfo(
            method.info.name!!,
            method.info.parameters.map { it.value.valueType }
        )
    }

    /**
     * Offers all methods of the class model as presentable signatures in sorted order; the combo
     * box is captured through the builder callback.
     */
    private fun renderSelectMethodPanel(selectedMethod: MethodWithPaths): JPanel {
        val methods =  testManager.classModel!!.methods.map { it.info.presentableSignature }.sorted()
        lateinit var methodsComboBox: JComboBox<String>
        val methodPanel = panel {
            row {selectMethodRow(this@RootMethodAndPathSelectionPanel, this)}.topGap(TopGap.MEDIUM)
            row { selectMethodComboRow(
                methods,
                {
                    methodsComboBox = it
                },
                this
            ) }
        }
        // Set before the listener is attached, so the initial selection does not trigger
        // newMethodSelected. A signature missing from the list gives index -1, which leaves the
        // box without a selection.
        methodsComboBox.selectedIndex = methods.indexOf(selectedMethod.info.presentableSignature)
        methodsComboBox.addItemListener {
            // A change fires both DESELECTED and SELECTED events; only the newly chosen item is
            // handled.
            if (it.stateChange == ItemEvent.SELECTED) {
                val modelSignature = it.item as String
                if (modelSignature.isNotBlank()) {
                    newMethodSelected(modelSignature)
                }
            }
        }
        return methodPanel
    }

    /**
     * A signature with no match in the class model is ignored.
     */
    private fun newMethodSelected(modelSignature: String) {
        val newSelectedMethod = testManager.classModel!!.methods.firstOrNull {
            it.info.presentableSignature == modelSignature
        }
        if (newSelectedMethod != null) {
            // Clears the previous method's checkboxes, records the method for logging, moves the
            // editor, then resolves the PSI method to store it as the new test method.
            pathSelection.clear()
            MDC.put("method_under_test", newSelectedMethod.info.name)
            selectedMethod = newSelectedMethod
            moveEditorTo(newSelectedMethod)
            val signatureInfo = getSignatureInfoFromMethodModel(newSelectedMethod)
            getMethodFromSignatureInfo(
                project,
                getPsiClass(project, testManager.classUnderTest.className)!!,
                signatureInfo,
            ) { method ->
                testManager.classUnderTest.setTestMethod(getSignatureInfoFromPsiMethod(method))
                // The refresh runs later on the UI thread, wrapped so that errors go through
                // CatchError.
                ApplicationManager.getApplication().invokeLater {
                    CatchError.callWithCatch {
                        refreshAfterMethodSelected(this, newSelectedMethod)
                    }
                }
            }
        }
    }

    /**
     * From loadPathsPanel this is reached only after the same test has already passed, so the
     * empty variant appears only if testFileExists() changes between the two calls.
     */
    private fun renderMethodComplexity(methodWithPaths: MethodWithPaths): JPanel {
        if (methodWithPaths.complexity != Complexity.LOW && !testManager.testFileExists()) {
            return panel {
                row { methodComplexityRow(this@RootMethodAndPathSelectionPanel, methodWithPaths, this) }
            }
        }
        return panel { methodComplexityEmpty(this) }
    }

    /**
     * Builds a three-row warning for the given method with a 20 px top margin.
     */
    internal fun renderComplexityWarning(methodWithPaths: MethodWithPaths): JPanel {
        val panel = panel {
            row { complexityWarningRowOne(this@RootMethodAndPathSelectionPanel, methodWithPaths, this) }
            row { complexityWarningRowTwo(this) }
            row { complexityWarningRowThree(this@RootMethodAndPathSelectionPanel, methodWithPaths, this) }
        }
        panel.border = BorderFactory.createEmptyBorder(20, 3, 0, 3)
        panel.revalidate()
        return panel
    }

    /**
     * An empty path list gives the could-not-process panel; otherwise the select, unselect and
     * generate controls are refreshed once the list exists.
     */
    private fun renderMethodCodePathsPanel(
        pathsBeingTested: List<PathBeingTested>
    ): JPanel {
        val pathsPanel = if (pathsBeingTested.isNotEmpty()) {
            createMethodPathsPanel(
                pathsBeingTested
            ).also {
                revalidateSelectionButtons(selectAllLabel, unselectAllLabel, generateTestCodeButton)
            }
        } else {
            createCouldNotProcessMethodPanel()
        }
        return pathsPanel
    }

    private fun createCouldNotProcessMethodPanel(): DialogPanel {
        return panel {
            couldNotProcessRow(CouldNotProcessMethodPanel(rootContentPanel.component), this)
        }.withBorder(BorderFactory.createEmptyBorder(50, 0, 0, 0))
    }

    /**
     * The active count passed on is the total minus deleted or ignored paths; seven paths with two
     * inactive gives 5.
     */
    private fun createMethodPathsPanel(
        pathsBeingTested: List<PathBeingTested>,
    ): JPanel {
        val inactiveTestCount = pathsBeingTested.filter {
            it.inputParameters.isDeleted || it.inputParameters.isIgnoredBySystem
        }.size
        return panel {
            methodPathsContent(pathsBeingTested, pathsBeingTested.size - inactiveTestCount, this@RootMethodAndPathSelectionPanel, this)
        }.withBorder(BorderFactory.createEmptyBorder(50, 0, 0, 0))
    }

    /**
     * disabledPathsPanel is assigned while the outer panel is being built, after the top row and
     * before the bottom row.
     */
    internal fun createDisabledPathsPanel(
        disabledAndDeletedPaths: List<PathBeingTested>,
        allPaths: List<PathBeingTested>,
        testPathPanel: TestPathPanel
    ): DialogPanel {
         return panel {
            row { disabledPathsTopRow(this@RootMethodAndPathSelectionPanel, this) }.topGap(TopGap.MEDIUM)
            disabledPathsPanel = createDisabledTestPathPanel(disabledAndDeletedPaths, allPaths, testPathPanel)
            row { disabledPathsBottomRow(this@RootMethodAndPathSelectionPanel, this) }
        }.apply {
            border = BorderFactory.createEmptyBorder(10, 15, 20, 10)
        }
    }

    private fun createDisabledTestPathPanel(
        disabledAndDeletedPaths: List<PathBeingTested>,
        allPaths: List<PathBeingTested>,
        testPathPanel: TestPathPanel
    ): DialogPanel {
        return panel {
            disabledTestPathContent(disabledAndDeletedPaths, testPathPanel, allPaths, this)
        }
    }

    /**
     * Logging context is set for the run and cleared in finally, including on the early return
     * when nothing is ticked.
     */
    internal fun generateTestCode() {
        MDC.put("class_under_test", testManager.classUnderTest.className)
        MDC.put("method_under_test", selectedMethod?.info?.name)
        try {
            if (!pathSelection.values.any { it.isSelected }) {
                Messages.showErrorDialog(IxnevioBundle.message("no_path_selected"), IxnevioBundle.message("ixnevio_ui_dialog_title"))
                return
            }
            val methodsGrouped = createMethodInputParametersGrouped()
            // All checkboxes are cleared before generation starts; the callback then refreshes the
            // buttons to match the empty selection.
            pathSelection.entries.forEach { it.value.isSelected = false }
            generateTest(methodsGrouped) {
                revalidateSelectionButtons(selectAllLabel, unselectAllLabel, generateTestCodeButton)
            }
        } finally {
            MDC.clear()
        }
    }

    /**
     * Only ticked paths contribute. A truncated path is replaced by its original parameters, which
     * must exist because of the !!.
     */
    private fun createMethodInputParametersGrouped(): Map<MethodInfo, List<MethodInputParameters>> {
        return pathSelection.entries.mapNotNull { (pathBeingTested, checkbox) ->
            val methodInputParameters = pathBeingTested.methodInputParameters
            val pathInputParameters = pathBeingTested.inputParameters
            if (checkbox.isSelected) {
                if (pathInputParameters.isTruncated) {
                    val originalPathInputParameters =
                        testManager.inputParameters()
                            .getOriginalInputParameters(methodInputParameters, pathInputParameters)!!
                    // A copy is passed to the solver rather than the instance held in
                    // pathSelection.
                    solveAndBuildMethodInputParameters(methodInputParameters, originalPathInputParameters.copy())
                } else {
                    solveAndBuildMethodInputParameters(methodInputParameters, pathInputParameters.copy())
                }
            } else {
                null
            }
        }.groupBy { it.method }
    }

    /**
     * Reloads only when this panel's class, read under a read action, now carries the new name;
     * other renames are ignored.
     */
    override fun classRenamed(oldClassName: String, newClassName: String) {
        try {
            if (ApplicationManager.getApplication().runReadAction(Computable { testManager.classUnderTest.className }) == newClassName) {
                load()
            }
        } catch (indexNotReadyException: IndexNotReadyException) {
            // During indexing, the same rename is handled again once smart mode returns.
            DumbService.getInstance(project).smartInvokeLater {
                classRenamed(oldClassName, newClassName)
            }
        }
    }

    /**
     * Solves the path's inputs and wraps them back into method-level parameters for generation.
     */
    private fun solveAndBuildMethodInputParameters(
        methodInputParameters: MethodInputParameters, inputParameters: PathInputParameters
    ): MethodInputParameters {
        return createMethodInputParameters(
            methodInputParameters,
            solveInputParameters(methodInputParameters, inputParameters)
        )
    }

    private fun solveInputParameters(
        methodInputParameters: MethodInputParameters, inputParameters: PathInputParameters
    ): PathInputParameters {
        return testManager.solveInputParameters(
            methodInputParameters,
            inputParameters,
            fillWithTodo = true
        )
    }

    /**
     * A new inactive-test action is created on every rebuild for the current selectedMethod. The
     * inactive section appears only when the full path list is shown; navigation always sits at
     * the bottom.
     */
    private fun createFooterPanel(inActiveTestCount: Int): JPanel {
        inactiveTestAction =
            ViewInactiveTestAction(
                project,
                referenceEditor,
                parentDisposable,
                rootContentPanel,
                testManager,
                selectedMethod!!
            )
        return JPanel(BorderLayout()).apply {
            border = BorderFactory.createEmptyBorder()
            if (inActivePanelVisible) {
                add(renderInactiveTestCases(inActiveTestCount), BorderLayout.CENTER)
            }
            add(renderNavigateTestCodePanel(), BorderLayout.SOUTH)
            // Replaces the empty border set above with a 1 px top separator and 5 px of padding.
            border = BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, IxnevioColors.separator()),
                BorderFactory.createEmptyBorder(5, 0, 0, 0)
            )
        }
    }

    /**
     * Validators of this row are registered against parentDisposable, so they are dropped along
     * with it.
     */
    private fun renderInactiveTestCases(inActiveTestCount: Int): JPanel {
        return panel {
            row {
                inactiveTestCasesRow(this@RootMethodAndPathSelectionPanel, inActiveTestCount, this)
            }
        }.apply {
            registerValidators(parentDisposable)
        }
    }

    private fun renderNavigateTestCodePanel(): NavigateToTestPanel {
        return NavigateToTestPanel(testManager)
    }

    /**
     * Changing the sort option rebuilds the whole panel through load().
     */
    private fun sortTestsBasedOnSelectedOption() {
        load()
    }

    /**
     * The combo box offers every PathSortingOptions entry.
     */
    private fun initPathSortingPanel() {
        pathSortPanel = SortPanel(PathSortingOptions.entries.toTypedArray())
        pathSortPanel?.addComboBoxListener {
            sortTestsBasedOnSelectedOption()
        }
    }

    /**
     * Rebuilding means a full reload, because load() recreates all child panels.
     */
    override fun revalidate() {
        load()
    }

    override fun repopulate() {
        revalidate()
    }
}
