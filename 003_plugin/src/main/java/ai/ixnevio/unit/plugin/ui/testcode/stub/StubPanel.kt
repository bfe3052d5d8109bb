/*
 * Builds the IDE panel in which the user decides how a stub object value is created, either
 * through a class constructor or through a factory method. `populate` builds the constructor and
 * factory input panels once, and a pair of radio buttons swaps them in and out of a single holder
 * panel; switching clears the input of the panel being left. On continue, the selected panel's
 * content is written into the reference value, whose type becomes OBJECT, and the stack input
 * parameters are told before control returns to the previous panel. Dirty marking is passed on to
 * both input panels.
 */
package ai.ixnevio.unit.plugin.ui.testcode.stub

import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.core.extractor.input.value.IxnevioType
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.core.extractor.input.value.content.MethodReturnContentFromNewInstance
import ai.ixnevio.core.extractor.input.value.content.NewInstanceContent
import ai.ixnevio.core.extractor.input.value.content.StaticMethodReturnContent
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import ai.ixnevio.unit.plugin.ui.testcode.MethodPathContext
import ai.ixnevio.unit.plugin.ui.testcode.base.BasePanel
import ai.ixnevio.unit.plugin.ui.testcode.component.ContinueFooterPanel
import ai.ixnevio.unit.plugin.ui.testcode.component.PathMethodInfoHeaderPanel
import ai.ixnevio.unit.plugin.validation.DirtyState
import ai.ixnevio.unit.plugin.ui.component.label.SPBoldLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPCommentLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPTitleLabel

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout
import java.awt.Component

import javax.swing.BorderFactory
import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.border.CompoundBorder

/**
 * The reference value must not be null here, since the radio setup, both panel factories and
 * `continueCall` dereference it with `!!`.
 */
class StubPanel(
    project: Project,
    private val parentDisposable: Disposable,
    manager: TestGenerationManager,
    context: MethodPathContext,
    objectNavigationStack: List<String>,
    referenceInputParameter: InputParameter?,
    referenceValue: Value,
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
     * Holds the path header at the north, the scrollable body in the center and the continue
     * footer at the south; it is what `component` returns.
     */
    private var container: JPanel = DialogPanel(BorderLayout())
    /**
     * Holds exactly one child at a time, the constructor panel or the factory panel, and the top
     * border spaces it below the radio buttons.
     */
    private val inputObjectPanel: DialogPanel = DialogPanel(BorderLayout()).apply {
        border = BorderFactory.createEmptyBorder(40, 0, 0, 0)
    }
    /**
     * Filled in by `populate` and shared by the path header and the actions of both input panels.
     */
    private var navigationStack: List<String> = emptyList()
    private var continuePanel: ContinueFooterPanel? = null

    private var constructorRadioOption: JBRadioButton? = null
    /**
     * Assigned in `populate` before the radio buttons exist, because their listeners and the
     * initial selection read these panels.
     */
    private lateinit var constructorPanel: ClassConstructorInputPanel
    private val dirtyState: DirtyState = DirtyState(false)

    private var factoryRadioOption: JBRadioButton? = null
    private lateinit var factoryPanel: FactoryMethodInputPanel

    init {
        populate()
    }

    /**
     * The order matters: `navigationStack` must be set before the input panels are built, or
     * `createActions` would receive the empty list. The input panels must exist before
     * `createObjectOptionsRadio`, which may show one of them at once.
     */
    private fun populate() {
        val (scrollMain, mainPanel) = createMainScrollPane()
        navigationStack = createObjectStack()
        constructorPanel = constructorInputPanel()
        factoryPanel = factoryInputPanel()

        container.add(createPathInfoPanel(navigationStack), BorderLayout.NORTH)
        container.add(scrollMain, BorderLayout.CENTER)

        val objectPanel = DialogPanel(BorderLayout())
        val creationModePanel = DialogPanel(BorderLayout())
        creationModePanel.add(createObjectOptionsRadio())
        objectPanel.add(creationModePanel, BorderLayout.NORTH)
        objectPanel.add(inputObjectPanel, BorderLayout.CENTER)
        mainPanel.add(objectPanel)
        // Until this field is set, `canContinue` returns false, so nothing can pass validation
        // while the panel is still being assembled.
        continuePanel = ContinueFooterPanel(
            { continueAction() }
        )
        container.add(continuePanel!!.component, BorderLayout.SOUTH)
        objectPanel.border = BorderFactory.createEmptyBorder(
            10,
            15,
            0,
            15
        )
        revalidate()
    }

    override fun createInstructionsPanel(): DialogPanel {
        val paramNamePanel = panel {
            row {
                cell(SPTitleLabel(IxnevioBundle.message("instructions_upper")))
            }
            row {
                text(instructions).applyToComponent { foreground = JBUI.CurrentTheme.ContextHelp.FOREGROUND }
            }
        }
        paramNamePanel.border = CompoundBorder(
            IdeBorderFactory.createBorder(SideBorder.BOTTOM), JBUI.Borders.empty(
                10,
                20,
                20,
                10
            )
        )

        return paramNamePanel
    }

    private fun createPathInfoPanel(objectNavigationStack: List<String>): Component {
        return PathMethodInfoHeaderPanel(
            context,
            objectNavigationStack
            ,
            { backAction() }).component
    }

    /**
     * Fixed HTML placeholder shown by `createInstructionsPanel`.
     */
    internal val instructions
        get() = "<p>No Instructions</p>"

    override fun createInfoPanel(valueType: String): DialogPanel {
        val paramNamePanel = panel {
            row {
                cell(SPBoldLabel(IxnevioBundle.message("new_stub_object")))
            }
            row {
                cell(SPCommentLabel(valueType))
            }
        }
        paramNamePanel.border = JBUI.Borders.empty(
            10,
            20,
            15,
            10
        )
        return paramNamePanel
    }

    /**
     * The initial choice follows the value's current content. Null or `NewInstanceContent` selects
     * the constructor, and `MethodReturnContentFromNewInstance` or `StaticMethodReturnContent`
     * selects the factory. Any other content leaves both buttons unselected and the holder empty.
     */
    private fun createObjectOptionsRadio(): Component = with(referenceValue!!) {
        val isConstructor = content == null || content is NewInstanceContent
        val isFactory =
            content is MethodReturnContentFromNewInstance || content is StaticMethodReturnContent

        val radioOptionsGroup = ButtonGroup()

        constructorRadioOption = JBRadioButton(IxnevioBundle.message("stub_new_object"), isConstructor)
        factoryRadioOption = JBRadioButton(IxnevioBundle.message("stub_using_factory"), isFactory)

        radioOptionsGroup.add(constructorRadioOption!!)
        radioOptionsGroup.add(factoryRadioOption!!)

        val panel = JPanel(VerticalLayout(12))
        panel.add(constructorRadioOption!!)
        panel.add(factoryRadioOption!!)


        // Each listener clears the input of the other panel, swaps in its own panel and resets
        // that panel's dirty state.
        constructorRadioOption!!.addActionListener {
            factoryPanel.clear()
            createConstructorPanel()
            constructorPanel.clearDirty()
        }
        factoryRadioOption!!.addActionListener {
            constructorPanel.clear()
            createFactoryPanel()
            factoryPanel.clearDirty()
        }

        // The panel for the preselected option is shown directly, because setting the button's
        // state in its constructor does not fire the action listeners added above.
        if (isConstructor)
            createConstructorPanel()
        else if (isFactory)
            createFactoryPanel()

        panel.border = IdeBorderFactory.createEmptyBorder(JBUI.insetsTop(16))
        return panel
    }

    /**
     * `removeAll` comes first so the holder never keeps the previously shown panel next to the new
     * one.
     */
    private fun createConstructorPanel() {
        inputObjectPanel.removeAll()
        inputObjectPanel.add(constructorPanel.component)
        revalidate()
    }

    private fun createFactoryPanel() {
        inputObjectPanel.removeAll()
        inputObjectPanel.add(factoryPanel.component)
        revalidate()
    }

    /**
     * Both input panels get this panel as parent, the same reference value and actions built from
     * the current navigation stack.
     */
    private fun constructorInputPanel(): ClassConstructorInputPanel {
        val typeName = this.referenceValue!!.valueType
        return ClassConstructorInputPanel(
            project, parentDisposable, manager, this,
            typeName,
            this.referenceValue
            , createActions(navigationStack), stackInputParameters
        )
    }

    private fun factoryInputPanel(): FactoryMethodInputPanel {
        val typeName = this.referenceValue!!.valueType
        return FactoryMethodInputPanel(
            project, parentDisposable, manager, this, typeName,
            this.referenceValue
            , createActions(navigationStack), stackInputParameters
        )
    }

    /**
     * Returns true only when the selected option's panel is filled. For example, if the
     * constructor is selected but not filled, control falls through to the factory check, and
     * because the factory is not selected the result is false.
     */
    override fun canContinue(): Boolean {
        if (continuePanel != null) {
            if (constructorRadioOption!!.isSelected)
                if (constructorPanel.isFilled()) return true
            if (!factoryRadioOption!!.isSelected) return false
            if (!factoryPanel.isFilled()) return false
            return true
        }
        return false
    }

    /**
     * The local variables tied to the value are cleared before its content is replaced. Then the
     * value is flagged as updated, the change and the parent update are reported, and the previous
     * panel is shown again.
     */
    override fun continueCall() {
        val value = this.referenceValue!!
        stackInputParameters.clearLocalVariablesRelatedToValue(value)
        value.ixnevioType = IxnevioType.OBJECT
        // Any state other than the constructor being selected takes the factory panel's content.
        value.content = if (constructorRadioOption!!.isSelected) constructorPanel.newInstanceContent()
        else factoryPanel.methodReturnContent()

        value.valueUpdated(true)
        stackInputParameters.valueChanged(value)
        stackInputParameters.updateParent()
        returnPreviousPanel()
    }


    override val component: JComponent get() {
        return container
    }

    /**
     * Both input panels are marked dirty, including the one not currently shown.
     */
    override fun makeDirty() {
        dirtyState.makeDirty()
        constructorPanel.makeDirty()
        factoryPanel.makeDirty()
    }

    override fun revalidate() {
        container.revalidate()
    }

    /**
     * Only revalidates the layout; the input panels are not rebuilt.
     */
    override fun repopulate() {
        revalidate()
    }


}
