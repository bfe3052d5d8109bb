/*
 * Turns a value into a reference to a static field of a class the user picks. The class text field
 * calls loadClass whenever its class changes, and loadClass records selectedClass and refills the
 * combo box with the class's fitting static fields. canContinue and continueCall then read
 * selectedClass and the selected field, and continueCall writes them into the value. A value that
 * already holds StaticFieldReturnContent is loaded again in init, so its class and field come back
 * preselected. The combo box's validator shares a DirtyState that makeDirty sets.
 */
package ai.ixnevio.unit.plugin.ui.testcode.staticfield

import ai.ixnevio.core.common.util.ClassUtil
import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.core.extractor.input.value.IxnevioType
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.core.extractor.input.value.content.StaticFieldReturnContent
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.component.input.SPBasicComboBox
import ai.ixnevio.unit.plugin.ui.component.input.searchable.SPSearchableTextField
import ai.ixnevio.unit.plugin.ui.component.input.searchable.inheritance.InheritanceSearchableBehavior
import ai.ixnevio.unit.plugin.ui.component.label.SPBoldLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPCommentLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPTitleLabel
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import ai.ixnevio.unit.plugin.ui.testcode.MethodPathContext
import ai.ixnevio.unit.plugin.ui.testcode.base.BasePanel
import ai.ixnevio.unit.plugin.ui.testcode.component.ContinueFooterPanel
import ai.ixnevio.unit.plugin.ui.testcode.component.PathMethodInfoHeaderPanel
import ai.ixnevio.unit.plugin.validation.ComponentValidation
import ai.ixnevio.unit.plugin.validation.DirtyState
import ai.ixnevio.unit.plugin.validation.rules.NO_OPTIONS_TO_SELECT
import ai.ixnevio.unit.plugin.validation.rules.dirtyComboBoxNoOptionsToSelectValidator

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout
import java.awt.Component
import java.lang.reflect.Modifier

import javax.swing.JComponent
import javax.swing.border.CompoundBorder

/**
 * Makes the value a static field: the user picks a class, then one of its static fields whose type
 * fits the value. The fields are read from the compiled class through the stack's class loader.
 */
class StaticPanel(
    project: Project,
    parentDisposable: Disposable,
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
     * Holds the path header to the north, the scrollable field selection in the centre and the
     * continue footer to the south; component returns this panel.
     */
    private val container = DialogPanel(BorderLayout())
    /**
     * Starts clean and is shared with the combo box validator; makeDirty is the only place that
     * marks it.
     */
    private val dirtyState = DirtyState(false)
    /**
     * Holds field names as plain strings, or the single NO_OPTIONS_TO_SELECT entry, which
     * selectedField turns into null.
     */
    private val fieldsComboBox = SPBasicComboBox<String>()
    private val fieldsValidation = ComponentValidation(fieldsComboBox, listOf(dirtyComboBoxNoOptionsToSelectValidator(dirtyState)))
    /**
     * Assigned while createFieldSelectionPanel runs from init, so canContinue and makeDirty reach
     * it through safe calls.
     */
    private var textField: SPSearchableTextField? = null
    /**
     * The class name last given to loadClass, or null when the text is invalid; continueCall pairs
     * it with the selected field.
     */
    private var selectedClass: String? = null

    /**
     * The static field the value holds now, if any.
     */
    private val currentContent = this.referenceValue?.content as? StaticFieldReturnContent

    /**
     * Runs after the properties above are set, in their textual order; currentContent must stay
     * declared above this block, or loadClass and the text field would read it as null here.
     */
    init {
        // The scroll pane goes into the container, and the panel inside it receives the field
        // selection.
        val (scrollMain, mainPanel) = createMainScrollPane()
        container.add(createPathInfoPanel(createObjectStack()), BorderLayout.NORTH)
        container.add(scrollMain, BorderLayout.CENTER)
        mainPanel.add(createFieldSelectionPanel())
        // The footer button goes through BasePanel's continueAction, not straight to continueCall.
        container.add(ContinueFooterPanel { continueAction() }.component, BorderLayout.SOUTH)
        // An existing static value opens on its class and field.
        currentContent?.target?.let { loadClass(it) }
    }

    private fun createFieldSelectionPanel(): DialogPanel {
        val panel = panel {
            row { cell(SPLabel(IxnevioBundle.message("static_field_class"))) }
            row {
                // The text field starts with the class of the current content, if any. Its
                // callback posts loadClass with invokeLater, so the list is rebuilt on the event
                // thread after the text field's own event has finished.
                textField = SPSearchableTextField(
                    currentContent?.target,
                    InheritanceSearchableBehavior(project, "java.lang.Object", true, listOfNotNull(referenceValue?.valueType))
                ) { className ->
                    ApplicationManager.getApplication().invokeLater { loadClass(className) }
                }
                cell(textField!!).align(AlignX.FILL)
            }.bottomGap(BottomGap.SMALL)
            row { cell(SPLabel(IxnevioBundle.message("static_field"))) }
            row { cell(fieldsComboBox).align(AlignX.FILL) }
        }
        panel.border = JBUI.Borders.empty(10, 15, 15, 15)
        return panel
    }

    /**
     * Lists the class's static fields; a class without fitting fields gets the no-options entry.
     * A null class (invalid text) clears the list.
     */
    private fun loadClass(className: String?) {
        // Stored before the list is rebuilt, so canContinue sees the new class even when it has no
        // fitting field.
        selectedClass = className
        // The old class's fields are always removed first; a null name leaves the list empty.
        fieldsComboBox.removeAllItems()
        if (className != null) {
            val fields = staticFieldsOf(className)
            // A class with no fitting static field shows just NO_OPTIONS_TO_SELECT, which keeps
            // selectedField null and canContinue false.
            fields.ifEmpty { listOf(NO_OPTIONS_TO_SELECT) }.forEach { fieldsComboBox.addItem(it) }
            // The stored field is preselected only when the same class is loaded again and the
            // field is still among those that fit.
            if (className == currentContent?.target && currentContent?.fieldName in fields) {
                fieldsComboBox.selectedItem = currentContent?.fieldName
            }
        }
        // Rechecks the validator against the new list, then lays out and repaints.
        fieldsValidation.revalidate()
        revalidate()
    }

    /**
     * Non-private static fields whose type is the value's type or a subtype of it, by name. A class
     * that cannot be loaded or linked has none.
     */
    private fun staticFieldsOf(className: String): List<String> {
        val classLoader = stackInputParameters.classLoader
        // Without a value type no field can be matched, so the result is empty.
        val valueType = referenceValue?.valueType ?: return emptyList()
        val type = ClassUtil.getClassOrNull(className, classLoader) ?: return emptyList()
        val classUtil = ClassUtil(classLoader)
        // runCatching catches any Throwable, linkage errors included, raised while reading fields
        // or their types, and turns it into an empty list.
        return runCatching {
            // declaredFields gives only the fields declared on this class, not inherited ones. A
            // field type with no canonical name, such as a local class, falls back to its binary
            // name. The names are sorted, so fields ZERO and ONE are listed as ONE, ZERO.
            type.declaredFields
                .filter { Modifier.isStatic(it.modifiers) && !Modifier.isPrivate(it.modifiers) && !it.isSynthetic }
                .filter { classUtil.isSecondClassInheritsFromFirstOrSame(valueType, it.type.canonicalName ?: it.type.name) }
                .map { it.name }
                .sorted()
        }.getOrElse { emptyList() }
    }

    /**
     * Null when nothing is selected or when the placeholder entry is shown.
     */
    private fun selectedField(): String? =
        (fieldsComboBox.selectedItem as? String)?.takeIf { it != NO_OPTIONS_TO_SELECT }

    /**
     * The header's back button calls BasePanel's backAction.
     */
    private fun createPathInfoPanel(navigationStack: List<String>): Component {
        return PathMethodInfoHeaderPanel(context, navigationStack) { backAction() }.component
    }

    override fun createInstructionsPanel(): DialogPanel {
        val panel = panel {
            row { cell(SPTitleLabel(IxnevioBundle.message("instructions_upper"))) }
            row {
                text(IxnevioBundle.message("static_value_instructions")).applyToComponent {
                    foreground = JBUI.CurrentTheme.ContextHelp.FOREGROUND
                }
            }
        }
        // Draws a bottom separator line with padding inside it.
        panel.border = CompoundBorder(IdeBorderFactory.createBorder(SideBorder.BOTTOM), JBUI.Borders.empty(10, 20, 20, 10))
        return panel
    }

    override fun createInfoPanel(valueType: String): DialogPanel {
        val panel = panel {
            row { cell(SPBoldLabel(IxnevioBundle.message("static_value"))) }
            row { cell(SPCommentLabel(valueType)) }
        }
        panel.border = JBUI.Borders.empty(10, 20, 15, 10)
        return panel
    }

    /**
     * Needs all three: valid class text, a loaded class and a real field rather than the
     * placeholder.
     */
    override fun canContinue(): Boolean = textField?.valueIsValid() == true && selectedClass != null && selectedField() != null

    /**
     * The value becomes an object read from the chosen field. Local variables tied to the old
     * content are cleared first, as when a stub replaces it.
     */
    override fun continueCall() {
        // The !! on referenceValue, selectedClass and selectedField hold only once canContinue has
        // passed; called in any other state, they throw.
        val value = referenceValue!!
        // Runs while the value still holds its old content, before that content is replaced.
        stackInputParameters.clearLocalVariablesRelatedToValue(value)
        value.ixnevioType = IxnevioType.OBJECT
        value.content = StaticFieldReturnContent(selectedClass!!, selectedField()!!)
        // The listeners and the parent are told only after the type and content are set, so they
        // read the new field; the panel closes last.
        value.valueUpdated(true)
        stackInputParameters.valueChanged(value)
        stackInputParameters.updateParent()
        returnPreviousPanel()
    }

    /**
     * Marks both the shared state and the text field, then revalidates so errors show at once.
     */
    override fun makeDirty() {
        dirtyState.makeDirty()
        textField?.makeDirty()
        fieldsValidation.revalidate()
    }

    override val component: JComponent
        get() = container

    override fun revalidate() {
        container.revalidate()
        container.repaint()
    }

    /**
     * Only redraws; the field list is not loaded again.
     */
    override fun repopulate() {
        revalidate()
    }
}
