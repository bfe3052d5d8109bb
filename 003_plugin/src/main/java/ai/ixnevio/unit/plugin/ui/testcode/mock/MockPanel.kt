/*
 * Lays out a mock editor in one BorderLayout container: the path header at the top, a scrolling
 * list of collapsible sections in the middle with one per recorded method call, and a Continue
 * footer at the bottom. The sections are built from relatedInputParameters. createMethodPanels
 * rebuilds them in full whenever a call is copied or deleted or the panel is repopulated, so
 * methodPanels always matches what is shown. Copies and deletions first go through
 * stackInputParameters and then update relatedInputParameters. continueCall turns the reference
 * value into a MOCK with no content, reports the change to the stack and its parent, and goes
 * back.
 */
package ai.ixnevio.unit.plugin.ui.testcode.mock

import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.core.extractor.input.parameter.InputParameterType
import ai.ixnevio.core.extractor.input.value.IxnevioType
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.component.label.SPBoldLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPCommentLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPTitleLabel
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import ai.ixnevio.unit.plugin.ui.testcode.MethodPathContext
import ai.ixnevio.unit.plugin.ui.testcode.base.BasePanel
import ai.ixnevio.unit.plugin.ui.testcode.component.ContinueFooterPanel
import ai.ixnevio.unit.plugin.ui.testcode.component.PathMethodInfoHeaderPanel
import ai.ixnevio.unit.plugin.ui.testcode.mock.instructions.MockInstructions

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout
import java.awt.Component

import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.border.CompoundBorder

/**
 * Mocks a value: one collapsible section per method the path calls on it, each editing the call's
 * arguments and return value. Repeated calls can be copied, and copies deleted. Continuing makes
 * the value a mock.
 */
class MockPanel(
    project: Project,
    private val parentDisposable: Disposable,
    manager: TestGenerationManager,
    context: MethodPathContext,
    objectNavigationStack: List<String>,
    referenceInputParameter: InputParameter?,
    referenceValue: Value?,
    parentValue: Value?,
    rootContentPanel: IxnevioComponent,
    previousPanel: IxnevioComponent,
    stackInputParameters: StackInputParameters
) : BasePanel(
    project,
    parentDisposable,
    manager,
    context,
    objectNavigationStack,
    referenceInputParameter,
    referenceValue,
    parentValue,
    rootContentPanel,
    previousPanel,
    stackInputParameters
) {

    /**
     * The root returned by component; populate fills its north, centre and south regions once,
     * during init.
     */
    private val container = DialogPanel(BorderLayout())
    /**
     * Holds only the sections, or the no-calls notice. It is emptied and refilled on each rebuild
     * while the header and footer stay in place.
     */
    private val methodsPanel = JPanel(VerticalLayout(10)).apply {
        border = JBUI.Borders.empty(10, 15, 0, 15)
    }
    /**
     * The content panels of the current sections, which makeDirty walks. It is cleared together
     * with methodsPanel so a removed section is never marked.
     */
    private val methodPanels = mutableListOf<InputReturnMethodExercisedPanel>()
    /**
     * Set in populate before the first build. Each later rebuild reuses it to create the section
     * actions.
     */
    private var navigationStack: List<String> = emptyList()

    init {
        // Runs before populate, so the copied calls are registered with the stack before any
        // section is built.
        addCallsCopiedFromCollectionItems()
        populate()
    }

    /**
     * A new item of a collection gets the calls its sibling items receive. The copies are taken
     * into this panel's stack as calls on this value. The stack renews the uuid of a copied return
     * value, so a call without one stays out of it.
     */
    private fun addCallsCopiedFromCollectionItems() {
        // Without a reference value there is no uuid to give the copies, so none are added.
        val uuid = referenceValue?.uuid ?: return
        // Each pair is a call received by a sibling item together with its copy. The copy is
        // pointed at this value's uuid even when the check below leaves it out of the stack.
        relatedInputParametersCollectionUuid.forEach { (original, copy) ->
            copy.value.uuid = uuid
            if (original.methodExercised?.returnValue != null) stackInputParameters.addInputParameter(original, copy)
        }
    }

    private fun populate() {
        val (scrollMain, mainPanel) = createMainScrollPane()
        navigationStack = createObjectStack()
        container.add(createPathInfoPanel(navigationStack), BorderLayout.NORTH)
        container.add(scrollMain, BorderLayout.CENTER)
        mainPanel.add(methodsPanel)
        createMethodPanels()
        container.add(ContinueFooterPanel { continueAction() }.component, BorderLayout.SOUTH)
    }

    /**
     * Sections with unfilled values, and the first one, start expanded.
     */
    private fun createMethodPanels() {
        // Rebuild from scratch, so a copied or deleted call never leaves a stale section behind.
        methodsPanel.removeAll()
        methodPanels.clear()
        val actions = createActions(navigationStack)
        // Only entries with a recorded method call get a section. Position within calls, not
        // within relatedInputParameters, decides which section is first.
        val calls = relatedInputParameters.filter { it.methodExercised != null }
        val signatures = calls.map { it.methodExercised.signature }
        calls.forEachIndexed { index, inputParameter ->
            val signature = inputParameter.methodExercised.signature
            val content = InputReturnMethodExercisedPanel(parentDisposable, inputParameter, actions, stackInputParameters)
            // Example: with three calls where only the third has an unfilled value, sections 1 and
            // 3 start open and section 2 starts collapsed.
            val expanded = index == 0 || inputParameter.hasAnyUnfilledValue()
            content.isVisible = expanded
            methodPanels += content
            // A call counts as repeated when it is nested in a loop or recursion, or when its
            // signature occurs more than once among the calls. For example, two calls to the same
            // signature both count.
            val repeatedCall = inputParameter.isNestedInLoop || inputParameter.isNestedInRecursion ||
                    signatures.count { it == signature } > 1
            // The flag after the copy callback is true only for a call copied from another. Both
            // callbacks close over this call.
            val section = MethodCollapsiblePanel(
                content,
                IxnevioIcons.dropDownExpanded(),
                IxnevioIcons.dropDownCollapsed(),
                signature,
                { copyCall(inputParameter) },
                inputParameter.copiedFrom != null,
                { deleteCall(inputParameter) },
                expanded,
                repeatedCall
            )
            methodsPanel.add(section.component)
        }
        // With no calls, the list shows a notice instead of staying blank.
        if (calls.isEmpty()) {
            methodsPanel.add(JLabel(IxnevioBundle.message("mock_without_method_calls")))
        }
        // Children were changed after layout, so both revalidate and repaint are needed before
        // Swing shows them.
        methodsPanel.revalidate()
        methodsPanel.repaint()
    }

    private fun copyCall(inputParameter: InputParameter) {
        // A null result from the stack means no copy was made, and the panel is left as it is.
        val copy = stackInputParameters.duplicateInputParameter(inputParameter) ?: return
        // The copy goes right after its original so the sections keep call order. For example, an
        // original at index 2 puts its copy at index 3.
        relatedInputParameters.add(relatedInputParameters.indexOf(inputParameter) + 1, copy)
        createMethodPanels()
        revalidate()
    }

    private fun deleteCall(inputParameter: InputParameter) {
        // The call is removed from the stack first, then from this panel's list, and then all
        // sections are rebuilt.
        stackInputParameters.removeInputParameter(inputParameter)
        relatedInputParameters.remove(inputParameter)
        createMethodPanels()
        revalidate()
    }

    private fun createPathInfoPanel(navigationStack: List<String>): Component {
        return PathMethodInfoHeaderPanel(context, navigationStack) { backAction() }.component
    }

    override fun createInstructionsPanel(): DialogPanel {
        val panel = panel {
            row {
                cell(SPTitleLabel(IxnevioBundle.message("instructions_upper")))
            }
            row {
                // The instructions are derived from the current calls when the panel is created.
                text(MockInstructions.getMockInstructions(relatedInputParameters)).applyToComponent {
                    foreground = JBUI.CurrentTheme.ContextHelp.FOREGROUND
                }
            }
        }
        panel.border = CompoundBorder(IdeBorderFactory.createBorder(SideBorder.BOTTOM), JBUI.Borders.empty(10, 20, 20, 10))
        return panel
    }

    override fun createInfoPanel(valueType: String): DialogPanel {
        val title = when {
            // A STATIC reference parameter takes the class title even when referenceValue is set.
            // Otherwise, a missing value means a method mock and a present value means an object
            // mock.
            referenceInputParameter?.type == InputParameterType.STATIC -> IxnevioBundle.message("mock_class")
            referenceValue == null -> IxnevioBundle.message("mock_method")
            else -> IxnevioBundle.message("mock_object")
        }
        val panel = panel {
            row { cell(SPBoldLabel(title)) }
            row { cell(SPCommentLabel(valueType)) }
        }
        panel.border = JBUI.Borders.empty(10, 20, 15, 10)
        return panel
    }

    /**
     * Every call that still runs on this path needs its arguments and return value filled. Calls
     * skipped after an exception do not count.
     */
    override fun canContinue(): Boolean {
        // Example: an ignored unfilled call A together with a filled call B passes. One unfilled
        // value in B blocks continuing. With no calls, all returns true.
        return relatedInputParameters
            .filter { !it.isIgnored }
            .flatMap { it.methodExercisedValues }
            .all { it.isFilled }
    }

    override fun continueCall() {
        // The value keeps its identity but loses its content. Without a reference value, only the
        // calls are updated.
        referenceValue?.let { value ->
            value.ixnevioType = IxnevioType.MOCK
            value.content = null
            value.valueUpdated(true)
            stackInputParameters.valueChanged(value)
        }
        // Every related call, ignored ones included, is marked updated before the parent is told.
        relatedInputParameters.forEach { it.valueUpdated() }
        stackInputParameters.updateParent()
        returnPreviousPanel()
    }

    /**
     * Dirty marking reaches every section's content, collapsed sections included.
     */
    override fun makeDirty() {
        methodPanels.forEach { it.makeDirty() }
    }

    override val component: JComponent
        get() = container

    override fun revalidate() {
        container.revalidate()
        container.repaint()
    }

    /**
     * A panel opened from here merges its edits into the calls, so the sections are rebuilt.
     */
    override fun repopulate() {
        // The rebuild resets each section's open or collapsed state to the rule in
        // createMethodPanels.
        createMethodPanels()
        revalidate()
    }
}
