/*
 * Shows and edits the input parameters for one execution path of a method under test: the branches
 * the path takes, its inputs, dependencies and verifications. The panel also drives three actions
 * on them: auto-completing values through the solver, previewing the generated test, and resetting
 * to the original parameters. Every action first updates pathInputParameters, then reloads
 * stackInputParameters from it, then rebuilds the content through fillContentPanel. A rebuild
 * reads its rows from the stack and recreates every ValueInputField.
 * previousAutoCompletedInputParameter and originalPathInputParameters are the baselines that
 * buildNewInputParameters compares user edits against. The panel registers a test-saved listener
 * in init, and returnPreviousPanel removes it.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.core.common.util.ClassUtil
import ai.ixnevio.core.extractor.TestInputsExtractorUtil
import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.core.extractor.input.parameter.InputParameterType
import ai.ixnevio.core.extractor.input.parameter.MethodInputParameters
import ai.ixnevio.core.extractor.input.parameter.PathInputParameters
import ai.ixnevio.core.extractor.input.parameter.TestInputParameters
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.core.extractor.input.value.content.NewInstanceContent
import ai.ixnevio.core.extractor.input.value.content.StaticMethodReturnContent
import ai.ixnevio.core.settings.IxnevioSettingsProvider
import ai.ixnevio.core.smt.z3.expression.ConstraintNotSolvedException
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.listeners.TestSavedListener
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.component.label.SPClickableLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPLabel
import ai.ixnevio.unit.plugin.ui.component.table.SPDescriptionColumn
import ai.ixnevio.unit.plugin.ui.component.table.SPTable
import ai.ixnevio.unit.plugin.ui.component.table.SPValueColumn
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import ai.ixnevio.unit.plugin.ui.testcode.collection.DynamicTablePanel
import ai.ixnevio.unit.plugin.ui.testcode.constructor.ConstructorForTargetObjectPanel
import ai.ixnevio.unit.plugin.ui.testcode.input.Actions
import ai.ixnevio.unit.plugin.ui.testcode.input.SPActionValueComboBox
import ai.ixnevio.unit.plugin.ui.testcode.input.ValueInputField
import ai.ixnevio.unit.plugin.ui.utils.ComponentUtil

import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.Messages
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.WrapLayout

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.FlowLayout

import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.border.CompoundBorder

import org.slf4j.MDC

/**
 * Panel for one PathBeingTested; allPaths and parentPanel are exposed for the shared title and
 * footer row builders, and component returns the outer container rather than this object.
 */
class RootPathInputParametersPanel(
    private val project: Project,
    referenceEditor: EditorEx,
    private val parentDisposable: Disposable,
    context: MethodPathContext,
    testManager: TestGenerationManager,
    private val rootContentPanel: IxnevioComponent,
    val parentPanel: IxnevioComponent,
    private val path: PathBeingTested,
    val allPaths: List<PathBeingTested>,
    val stackInputParameters: StackInputParameters,
) : BaseRootPathPanel(referenceEditor, testManager) {

    /**
     * Holds the branches section at the top and the parameter tables in the centre;
     * fillContentPanel empties and refills it on every rebuild.
     */
    private val contentPanel = JPanel(BorderLayout())
    private val contentScrollPane = ScrollPaneFactory.createScrollPane(contentPanel, true)

    /**
     * Outer component: header at the top, scrollable content in the middle, footer at the bottom.
     * The save listener checks its visibility before leaving the panel.
     */
    private val container = DialogPanel(BorderLayout())

    val phasePanel = PhasePanel(testManager, path, false)

    /**
     * Becomes true on the first previewCode call and is never reset here; it reaches only the
     * read-only input and dependency fields created in later rebuilds, as alreadyGenerated.
     */
    private var codeAlreadyPreviewed = false
    /**
     * Lets the "add state verification" combo box appear once per rebuild: fillContentPanel sets
     * it, and the first verification row clears it.
     */
    private var addNewStateVerification = false

    /**
     * The ValueInputFields of the current rebuild only. It is cleared at the start of
     * fillContentPanel, and previewCode marks each of them dirty.
     */
    private val allValueInputField = mutableListOf<ValueInputField>()
    /**
     * Snapshot taken after a successful solve, used as the change-detection baseline instead of
     * the original. resetToDefault sets it back to null.
     */
    private var previousAutoCompletedInputParameter: PathInputParameters? = null
    lateinit var autoCompletedTestDataButton: JButton
    lateinit var autoCompletedStatusLabel: SPLabel

    private val methodModel = path.methodModel
    private val pathModel = path.pathModel
    /**
     * Copy taken at construction and replaced on reset; it is the baseline for detecting edits
     * until an auto-complete snapshot exists.
     */
    var originalPathInputParameters: PathInputParameters = path.inputParameters.copy()
    var methodInputParameters: MethodInputParameters = path.methodInputParameters
    var pathInputParameters: PathInputParameters = path.inputParameters

    /**
     * When a test is saved while this panel is visible, the parent is refreshed and the panel
     * hands control back to the root content panel. That handover also unregisters this listener.
     */
    private val testSavedListener = object : TestSavedListener {
        override fun testSaved() {
            if (container.isVisible) {
                parentPanel.revalidate()
                returnPreviousPanel()
            }
        }
    }

    /**
     * Callback of the state-verification combo box: the chosen parameter stops being ignored, and
     * the rebuild moves it into the verification table. The cast assumes the combo map's values
     * are InputParameters, which createVerificationPanel guarantees.
     */
    private val addStateVerification: (String, Any?) -> Unit = { _, inputParameter ->
        val ip = inputParameter as InputParameter
        ip.isIgnored = false
        repopulate()
    }

    /**
     * Handed to the constructor panel so that choosing another constructor for the target object
     * reaches the test manager and this panel.
     */
    private val changeConstructor = changeConstructorListener(testManager, this)

    /**
     * One Actions instance shared by every ValueInputField created in every rebuild of this panel.
     */
    val actions = Actions(
        project,
        parentDisposable,
        testManager,
        context,
        rootContentPanel,
        this,
        emptyList(),
        stackInputParameters
    )

    /**
     * Order matters here: the footer is built before content and auto-complete, because
     * autoCompleteTestData writes the lateinit autoCompletedStatusLabel. Reading that label before
     * it is assigned throws UninitializedPropertyAccessException.
     */
    init {
        val headerPanel = JPanel(VerticalLayout(5))

        headerPanel.add(
            createTitlePanel().apply {
                border = CompoundBorder(
                    IdeBorderFactory.createBorder(SideBorder.BOTTOM),
                    JBUI.Borders.empty(5, 10, 0, 10)
                )
            }
        )

        // Horizontal scrolling is disabled, so content wider than the view is not scrolled
        // sideways; the WrapLayout tables wrap instead.
        contentScrollPane.verticalScrollBarPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED
        contentScrollPane.horizontalScrollBarPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
        container.add(headerPanel, BorderLayout.NORTH)
        container.add(contentScrollPane, BorderLayout.CENTER)
        container.add(createFooterPanel(), BorderLayout.SOUTH)
        fillContentPanel()

        val setAutoComplete = IxnevioSettingsProvider.getInstance().settings.setAutoComplete

        // Auto-complete runs at construction only when the user setting is on; otherwise the user
        // triggers it from the footer.
        if (setAutoComplete) {
            autoCompleteTestData()
        }

        // Marks the method and path in the reference editor; returnPreviousPanel clears these
        // highlights.
        highlightEditorMethodPath(method = methodModel, path = pathModel)
        testManager.addTestSavedListener(testSavedListener)
    }

    /**
     * Rebuilds the content from the current state of stackInputParameters. It does not revalidate,
     * so callers outside init call revalidate afterwards.
     */
    private fun fillContentPanel() {
        allValueInputField.clear()
        addNewStateVerification = true
        contentPanel.removeAll()
        contentPanel.add(createBranchesPanel(), BorderLayout.NORTH)
        // Added without a constraint, so BorderLayout puts the parameter tables in the centre
        // below the branches.
        contentPanel.add(createParametersPanel(actions))
    }

    override val component: JPanel get() {
        return container
    }

    private fun createTitlePanel() = panel {
        row {
            titleRow(panel = this@RootPathInputParametersPanel)
        }
    }


    /**
     * One clickable row per branch condition of the path; clicking moves the editor to that
     * branch. A missing expression shows the "not_detected" text, and a path with no branches gets
     * a single placeholder row.
     */
    private fun createBranchesPanel(): DialogPanel {
        return panel {
            // HEADER
            row {
                branchesHeaderRow()
            }

            if (pathModel.branches.isNotEmpty()) {
                for (branch in pathModel.branches) {
                    val branchLabel = SPClickableLabel(
                        action = { moveEditorTo(branch) },
                        text = branch.expression ?: IxnevioBundle.message("not_detected")
                    )
                    row {
                        branchRow(branchLabel, branch)
                    }
                }
            } else {
                row {
                    noBranchesRow()
                }
            }
        }.apply {
            border = CompoundBorder(
                IdeBorderFactory.createBorder(SideBorder.BOTTOM),
                JBUI.Borders.empty(20, 15, 20, 10)
            )
        }
    }

    /**
     * Builds up to four sections from stackInputParameters.getCurrentParameters(): constructor
     * choice, inputs, dependencies and verification. Sections with nothing to show are skipped.
     * The input and dependency fields are read-only, while the verification fields are editable
     * assertions.
     */
    private fun createParametersPanel(actions: Actions): DialogPanel {
        val parametersPanel = DialogPanel().apply {
            // Left-aligned wrapping flow with 30 px vertical gap between sections; fillWidth lets
            // each table take the full width of its row.
            val layout = WrapLayout(FlowLayout.LEFT, 0, 30).apply {
                fillWidth = true
            }
            border = BorderFactory.createEmptyBorder()
            this.layout = layout
        }

        // The target object is built only for instance methods whose class declares constructors.
        // The !! throws if the manager has no class model.
        if (testManager.classModel!!.constructors.isNotEmpty() &&  methodModel.isStaticMethod.not()) {
            parametersPanel.add(createConstructorPanel())
        }

        // INTERNAL entries are split off before de-duplication, so every internal method row is
        // kept. The other entries are reduced to one per (name, value uuid) pair: two parameters
        // named "x" sharing a value uuid give one row, while different uuids give two rows.
        val (internalMethods, parameters) = stackInputParameters.getCurrentParameters().partition { it.type == InputParameterType.INTERNAL }
        // Internal methods are added to the dependencies separately; the rest is shown once per name and value
        val distinctParameters =
            parameters.distinctBy { it.name to it.value.uuid }
        val parametersInputs = distinctParameters.filter {
            it.type == InputParameterType.INPUT
        }
        // Dependencies are everything that is not an input, local variable, result or state
        // verification, with the internal methods appended after them.
        val parametersDependencies = distinctParameters.filter {
            it.type != InputParameterType.INPUT
                    && it.type != InputParameterType.LOCAL_VARIABLE
                    && it.type != InputParameterType.RESULT
                    && it.type != InputParameterType.STATE_VERIFICATION_PARAMETER
                    && it.type != InputParameterType.STATE_VERIFICATION_FIELD
        } + internalMethods

        // Results, plus state verifications that are not ignored
        val verificationParameters =
            distinctParameters.filter {
                // State verifications appear only when not ignored; ignored ones are offered
                // instead in the combo box of createVerificationPanel.
                it.type == InputParameterType.RESULT ||
                        (it.type == InputParameterType.STATE_VERIFICATION_FIELD && !it.isIgnored) ||
                        (it.type == InputParameterType.STATE_VERIFICATION_PARAMETER && !it.isIgnored)
            }

        // Inputs
        if (parametersInputs.isNotEmpty()) {
            // One read-only row per input: name, short type, and full generic type for the
            // tooltip.
            val inputs = parametersInputs.associate { inputParameter ->
                val mapColumLeft = SPDescriptionColumn(
                    label = inputParameter.name,
                    description = ClassUtil.typeToString(
                        inputParameter.value.valueType,
                        inputParameter.value.genericValueType,
                    ),
                    fullDescription = ClassUtil.fullTypeWithGenericsToString(
                        inputParameter.value.valueType,
                        inputParameter.value.genericValueType,
                    )
                )
                val valueInputField = ValueInputField(
                    parentDisposable = parentDisposable,
                    referenceInputParameter = inputParameter,
                    referenceValue = inputParameter.value,
                    parentValue = null,
                    actions = actions,
                    stackInputParameters = stackInputParameters,
                    readonly = true,
                    alreadyGenerated = codeAlreadyPreviewed
                )
                allValueInputField.add(valueInputField)
                mapColumLeft to SPValueColumn(valueInputField)
            }
            parametersPanel.add(
                SPTable(
                    parentComponent = container,
                    title = IxnevioBundle.message("inputs"),
                    leftColumnLabel = IxnevioBundle.message("name"),
                    rightColumnLabel = IxnevioBundle.message("value"),
                    rows = inputs,
                    labelContentDistance = 15,
                    outsideBorder = 5,
                )
            )
        }

        // Dependencies
        if (parametersDependencies.isNotEmpty()) {
            // Splits dependencies into constructor-type entries, which are expanded into their
            // arguments below, and all other entries, which get one row each.
            val (constructor, method) =
                parametersDependencies
                    .partition {
                        TestInputsExtractorUtil.isInputParameterConstructorType(it)
                    }

            // For INTERNAL entries the row shows the exercised method's name with a fixed
            // description, and the tooltip text is null when the entry has no value.
            val dependencies =
                method
                    .associate { inputParameter ->
                        val mapColumLeft = SPDescriptionColumn(
                            label = if (inputParameter.type == InputParameterType.INTERNAL) inputParameter.methodExercised.name else inputParameter.name,
                            description = if (inputParameter.type == InputParameterType.INTERNAL)
                                IxnevioBundle.message("internal_method")
                            else
                                ClassUtil.typeToString(
                                    inputParameter.value.valueType,
                                    inputParameter.value.genericValueType,
                                ),
                            fullDescription = if (inputParameter.value != null)
                                ClassUtil.fullTypeWithGenericsToString(
                                    inputParameter.value.valueType,
                                    inputParameter.value.genericValueType,
                                )
                            else
                                null
                        )

                        val valueInputField = ValueInputField(
                            parentDisposable = parentDisposable,
                            referenceInputParameter = inputParameter,
                            referenceValue = inputParameter.value,
                            parentValue = null,
                            actions = actions,
                            stackInputParameters = stackInputParameters,
                            autocompletion = false,
                            readonly = true,
                            sameLine = false,
                            alreadyGenerated = codeAlreadyPreviewed
                        )
                        allValueInputField.add(valueInputField)
                        mapColumLeft to SPValueColumn(valueInputField)
                    }

            // Only the first constructor-type dependency is expanded. Each argument of its
            // NewInstanceContent or StaticMethodReturnContent becomes a row whose field edits the
            // argument value but keeps the constructor parameter as its reference. Any other
            // content type adds no rows.
            val constructorDependencies =
                constructor.firstOrNull()?.let { ip ->
                    when (val content = ip.value.content) {
                        is NewInstanceContent -> content.parameters
                        is StaticMethodReturnContent -> content.parameters
                        else -> emptyList()
                    }
                        .associate { parameter ->
                            val mapColumLeft = SPDescriptionColumn(
                                label = parameter.name,
                                description = ClassUtil.typeToString(
                                    parameter.value.valueType,
                                    parameter.value.genericValueType,
                                ),
                                fullDescription = ClassUtil.fullTypeWithGenericsToString(
                                    parameter.value.valueType,
                                    parameter.value.genericValueType,
                                )
                            )
                            val valueInputField = ValueInputField(
                                parentDisposable = parentDisposable,
                                referenceInputParameter = ip,
                                referenceValue = parameter.value,
                                parentValue = null,
                                actions = actions,
                                stackInputParameters = stackInputParameters,
                                autocompletion = false,
                                readonly = true,
                                sameLine = false,
                                alreadyGenerated = codeAlreadyPreviewed
                            )
                            allValueInputField.add(valueInputField)
                            mapColumLeft to SPValueColumn(valueInputField)
                        }
                } ?: emptyMap()

            // Dependency rows come first, then constructor-argument rows; in the map addition, a
            // constructor row replaces an earlier entry with an equal key.
            if (dependencies.isNotEmpty() || constructorDependencies.isNotEmpty()) {
                parametersPanel.add(
                    SPTable(
                        parentComponent = container,
                        title = IxnevioBundle.message("dependencies"),
                        leftColumnLabel = IxnevioBundle.message("name"),
                        rightColumnLabel = IxnevioBundle.message("value"),
                        rows = dependencies + constructorDependencies,
                        labelContentDistance = 15,
                        outsideBorder = 5,
                    )
                )
            }
        }

        // Verification
        if (verificationParameters.isNotEmpty()) {
            parametersPanel.add(createVerificationPanel(verificationParameters))
        }

        return parametersPanel
    }

    /**
     * Built from the current pathInputParameters, so it reflects the constructor signature as of
     * the last rebuild.
     */
    private fun createConstructorPanel(): DialogPanel {
        val constructorPanel = ConstructorForTargetObjectPanel(
            testManager = testManager,
            pathInputParameters = pathInputParameters,
            changeConstructor = changeConstructor
        )
        return constructorPanel.panel
    }

    /**
     * Each verification gets a description cell and an editable assert field. After the first row,
     * one extra row holds a combo box listing the ignored state verifications. With an empty list
     * the loop never runs, so no combo box appears either.
     */
    private fun createVerificationPanel(resultInputParameters: List<InputParameter>): DynamicTablePanel {
        val rows = mutableListOf<Pair<SPValueColumn, SPValueColumn>>()
        resultInputParameters.forEach { parameterResult ->
            val valueReference: Value = parameterResult.value
            val mapColumLeft = SPDescriptionColumn(
                label = parameterResult.name ?: IxnevioBundle.message("result"),
                description = valueReference.typeToString(false),
                fullDescription = valueReference.typeToString(true),
            )
            val valueInputField =
                ValueInputField(
                    parentDisposable = parentDisposable,
                    referenceInputParameter = parameterResult,
                    referenceValue = parameterResult.value,
                    parentValue = null,
                    actions = actions,
                    stackInputParameters = stackInputParameters,
                    readonly = false,
                    assertField = true,
                )

            allValueInputField.add(valueInputField)
            rows.add(SPValueColumn(createJComponentFromDescription(mapColumLeft)) to SPValueColumn(valueInputField))

            // Reads the stack again rather than resultInputParameters, because the ignored
            // verifications were filtered out of that list.
            if (addNewStateVerification) {
                // if add new verification
                val remainingStateVerificationParams =
                    stackInputParameters.getCurrentParameters().filter {
                        (it.type == InputParameterType.STATE_VERIFICATION_PARAMETER && it.isIgnored) ||
                                (it.type == InputParameterType.STATE_VERIFICATION_FIELD && it.isIgnored)
                    }

                // Keys are the parameter names, or the list index as text when a name is null: for
                // [a, unnamed] the keys are "a" and "1". With duplicate names, only the last
                // parameter stays selectable.
                val actionValueComboBox =
                    SPActionValueComboBox(
                        keyValueMap =
                            remainingStateVerificationParams
                                .mapIndexed { index, param -> (param.name ?: index.toString()) to param }
                                .associate { it.first to it.second },
                        defaultSelection = null,
                        callback = addStateVerification,
                    )
                val labelBox = createJComponentFromDescription(
                    SPDescriptionColumn(
                        label = "",
                        description = ""
                    )
                )
                val rowContent =
                    panel {
                        comboBoxRow(
                            this,
                            actionValueComboBox
                        )
                    }
                // Unlike the other rows, the combo box sits in the left column and an empty
                // description sits in the right.
                rows.add(SPValueColumn(rowContent) to SPValueColumn(labelBox))
                addNewStateVerification = false
            }
        }

        // Row order is kept through the conversion to a map, so the combo row stays directly after
        // the first verification.
        return DynamicTablePanel(
            parentComponent = container,
            title = IxnevioBundle.message("verification"),
            leftColumnLabel = IxnevioBundle.message("name"),
            rightColumnLabel = IxnevioBundle.message("value"),
            rows = rows.toMap().toMutableMap(),
            labelContentDistance = 15,
            outsideBorder = 5,
        )
    }

    /**
     * Left cell layout: the name, a 10 px gap, then the type in parentheses in the context-help
     * colour, with the full type as tooltip. A description "int" shows "(int)" and an empty one
     * shows nothing. A null description leaves the cell empty, though still 40 px high.
     */
    private fun createJComponentFromDescription(leftColumn: SPDescriptionColumn): JComponent {
        val leftPanel =
            DialogPanel().apply {
                layout = BoxLayout(this, BoxLayout.X_AXIS)
                leftColumn.description?.let { desc ->
                    val uuidLabel = JLabel(if (desc.isNotEmpty()) "($desc)" else "")
                    uuidLabel.toolTipText = leftColumn.fullDescription
                    add(JLabel(leftColumn.label))
                    add(Box.createRigidArea(Dimension(10, 0)))
                    add(
                        uuidLabel.apply {
                            foreground = JBUI.CurrentTheme.ContextHelp.FOREGROUND
                        },
                    )
                }
            }.apply {
                ComponentUtil.setHeight(this, 40)
            }
        return leftPanel
    }

    /**
     * Three footer rows built by shared helpers that receive this panel so their buttons can call
     * its actions; only the last row grows with extra height.
     */
    private fun createFooterPanel() = panel {
        row {
            footerRow1(panel = this@RootPathInputParametersPanel)
        }

        row {
            footerRow2(panel = this@RootPathInputParametersPanel)
        }

        row {
            footerRow3(panel = this@RootPathInputParametersPanel)
        }.resizableRow()
    }.apply {
        border = IdeBorderFactory.createEmptyBorder(JBUI.insets(5, 15))
    }

    /**
     * After a Yes answer, restores this method's parameters from the manager's original set. The
     * path is taken by its pathId, or for a copied path from its source path, re-labelled with
     * this path's id and name. If neither exists, only the method parameters are replaced. Then
     * the auto-complete baseline is dropped, the stack is reloaded, and the content is rebuilt.
     */
    internal fun resetToDefault() {
        val confirmReset =
            Messages.showYesNoDialog(
                project,
                IxnevioBundle.message("confirm_reset"),
                IxnevioBundle.message("reset_title"),
                AllIcons.General.InformationDialog
            )

        if (confirmReset == Messages.YES) {
            autoCompletedStatusLabel.isVisible = false

            // Both !! and first() throw when the original set is absent or lacks this method.
            val originalMethodParameters =
                testManager
                    .inputParameters()
                    .original()!!
                    .methods
                    .first { it.method == methodInputParameters.method }
            val originalPathParameters =
                originalMethodParameters
                    .paths
                    .firstOrNull { it.pathId == pathInputParameters.pathId }
                    ?.copy()
                    ?: originalMethodParameters
                        .paths
                        .firstOrNull { it.pathId == pathInputParameters.copiedFromPath }
                        ?.copy(
                            pathInputParameters.pathId,
                            pathInputParameters.testPathName
                        )
            methodInputParameters = originalMethodParameters
            if (originalPathParameters != null) {
                pathInputParameters = originalPathParameters
                originalPathInputParameters = originalPathParameters.copy()
            }
        } else {
            // Declining leaves every field and the UI untouched.
            return
        }

        // Later edits are now measured against the restored original rather than an old solver
        // result.
        previousAutoCompletedInputParameter = null

        stackInputParameters.reloadInputParameters(pathInputParameters.inputParameters)
        fillContentPanel()
        revalidate()
    }

    /**
     * Tags log output with the class and method, merges the user's edits into new parameters, and
     * asks the solver to fill the remaining values. On success it stores a snapshot, reloads the
     * stack and rebuilds the content. On an unsolvable constraint, pathInputParameters already
     * holds the merged edits but the stack and content are unchanged, and the status label shows
     * the error in red.
     */
    internal fun autoCompleteTestData() {
        MDC.put("class_under_test", testManager.classUnderTest.className)
        MDC.put("method_under_test", this.path.methodModel.info.name)
        try {
            pathInputParameters = buildNewInputParameters()
            pathInputParameters = testManager.solveInputParameters(methodInputParameters, pathInputParameters, false)
            previousAutoCompletedInputParameter = pathInputParameters.copy()
            stackInputParameters.reloadInputParameters(pathInputParameters.inputParameters)
            autoCompletedStatusLabel.text = IxnevioBundle.message("test_data_auto_completed")
            autoCompletedStatusLabel.foreground = null
            fillContentPanel()
            revalidate()
        } catch (e: ConstraintNotSolvedException) {
            autoCompletedStatusLabel.text = IxnevioBundle.message("impossible_auto_complete")
            autoCompletedStatusLabel.foreground = IxnevioColors.textError()
        } finally {
            // MDC.clear removes every key from this thread's logging context, not only the two
            // added above.
            MDC.clear()
        }
        // Reached only on success or on ConstraintNotSolvedException; any other exception
        // propagates and leaves the label as it was.
        autoCompletedStatusLabel.isVisible = true
    }

    /**
     * Merges the current edits into pathInputParameters, reloads the stack and marks every current
     * field dirty without rebuilding the panel. Generation is requested only when the parameters
     * report themselves ready.
     */
    internal fun previewCode() {
        MDC.put("class_under_test", testManager.classUnderTest.className)
        MDC.put("method_under_test", this.path.methodModel.info.name)
        try {
            codeAlreadyPreviewed = true
            autoCompletedStatusLabel.isVisible = false
            pathInputParameters = buildNewInputParameters()

            stackInputParameters.reloadInputParameters(pathInputParameters.inputParameters)
            allValueInputField.forEach { it.makeDirty() }

            if (pathInputParameters.ready().isTrue) {
                // Wraps a copy of this single path inside a copy of its method, tagged with the
                // class model fingerprint, so generation sees only this path.
                val inputParametersCopy =
                    TestInputParameters(
                        testManager.classModel!!.fingerprint,
                        listOf(methodInputParameters.copyWith(listOf(pathInputParameters.copy())))
                    )
                testManager.generateTest(inputParametersCopy, false, false)
            }
        } finally {
            MDC.clear()
        }
    }

    /**
     * Uses the auto-complete snapshot as the baseline when one exists and the original parameters
     * otherwise. Every attribute of the current pathInputParameters is copied over unchanged,
     * except the filled-by-user flag and the parameter list, which come from change detection.
     */
    internal fun buildNewInputParameters(): PathInputParameters {
        val (pathFilledByUser, inputParametersToUse) =
            previousAutoCompletedInputParameter
                ?.let { detectChangesFromReferenceInputParameters(it, stackInputParameters.finalInputParameters) }
                ?: detectChangesFromReferenceInputParameters(originalPathInputParameters, stackInputParameters.finalInputParameters)

        return PathInputParameters(
            pathInputParameters.pathId,
            pathInputParameters.pathIdForUser,
            pathInputParameters.testPathName,
            pathInputParameters.isNameDefinedByUser,
            pathInputParameters.constructorSignature,
            pathInputParameters.isPriorityDefinedByUser,
            pathInputParameters.modelFingerprint,
            pathInputParameters.copiedFromPath,
            pathInputParameters.isProblemWasSolvedByProver,
            pathFilledByUser,
            pathInputParameters.catchBlockExercised,
            inputParametersToUse,
            pathInputParameters.priority,
            pathInputParameters.isTruncated,
            pathInputParameters.isDisabled,
            pathInputParameters.isDeleted,
            pathInputParameters.isIgnoredBySystem,
            pathInputParameters.isDisabledStatusUpdatedByUser,
            pathInputParameters.uuid,
            pathInputParameters.lastExecutionStatus,
            pathInputParameters.variablesCouldNotBeIsolated,
            pathInputParameters.disabledReason,
            pathInputParameters.prover,
            pathInputParameters.isUsedLLM,
        )
    }

    /**
     * Copies each final parameter and compares it with the baseline parameter sharing its
     * modelFingerprint. Baseline x=1 against final x=2 marks the copy as filled by user and the
     * path as filled. An equal parameter counts only if it was already flagged. first throws
     * NoSuchElementException when no baseline parameter has that fingerprint.
     */
    private fun detectChangesFromReferenceInputParameters(
        reference: PathInputParameters,
        referenceInputParameters: List<InputParameter>
    ): Pair<Boolean, List<InputParameter>> {
        // Set path filled by user if a value were filled
        var pathFilledByUser = false
        val inputParameters =
            referenceInputParameters
                .map { it.copy() }
                .onEach { ip ->
                    when {
                        ip != reference.inputParameters.first { it.modelFingerprint == ip.modelFingerprint } -> {
                            ip.isFilledByUser = true
                            pathFilledByUser = true
                        }

                        ip.isFilledByUser ->
                            pathFilledByUser = true
                    }
                }
        return pathFilledByUser to inputParameters
    }

    /**
     * Leaves this panel: clears the editor highlights, rebuilds the root content, and unregisters
     * the save listener so a later save does not act on this panel.
     */
    internal fun returnPreviousPanel() {
        clearHighlights()
        rootContentPanel.repopulate()
        testManager.removeTestSavedListener(testSavedListener)
    }

    /**
     * Revalidates the outer container, so layout changes after a rebuild take effect.
     */
    override fun revalidate() {
        component.revalidate()
    }

    /**
     * Rebuilds the content without revalidating; used by the state-verification callback and by
     * outside callers.
     */
    override fun repopulate() {
        fillContentPanel()
    }
}
