package ai.ixnevio.unit.plugin.ui.testcode.input

import ai.ixnevio.core.common.util.TypeUtil
import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.core.extractor.input.value.IxnevioType
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.core.extractor.input.value.content.StaticFieldReturnContent
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.error.runtime.CatchError
import ai.ixnevio.unit.plugin.ui.component.button.action.ButtonAction
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import ai.ixnevio.unit.plugin.validation.ComponentValidation
import ai.ixnevio.unit.plugin.validation.DirtyState
import ai.ixnevio.unit.plugin.validation.rules.dirtyValueValidator
import ai.ixnevio.unit.plugin.validation.rules.numericValidator

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.ui.components.JBTextField

import java.awt.BorderLayout
import java.awt.Dimension

import javax.swing.JComponent
import javax.swing.JPanel

/**
 * A top-level constant so input fields in this package can share one width.
 */
const val INPUT_FIELD_WIDTH = 400

/**
 * Editor of one value in the test-data panels. The editor follows the value's ixnevio type: a
 * text field (or a true/false combo) for basic values, a combo of constants for enums, an action
 * combo while an object value is still undecided, and a link to its detail panel once it is set.
 * The field rebuilds itself when the value's type changes and on recreate().
 *
 * readonly shows a STATIC dependency read-only: its class is mocked or called for real through
 * the actions, not typed. alreadyGenerated starts the field dirty, so a missing value is flagged at
 * once. autocompletion shows the suggested value as the placeholder of an empty text field.
 * sameLine stretches the editor over the line, with its menu at the right end. assertField offers
 * the assertion actions. isReturnValue marks the return value of an exercised method: void is
 * shown as such, and throwing an exception is offered. actionsOnValueKey go to the value's menu.
 */
class ValueInputField(
    private val parentDisposable: Disposable,
    private val referenceInputParameter: InputParameter?,
    private val referenceValue: Value?,
    private val parentValue: Value?,
    private val actions: Actions,
    private val stackInputParameters: StackInputParameters,
    private val readonly: Boolean = false,
    alreadyGenerated: Boolean = false,
    private val autocompletion: Boolean = true,
    private val sameLine: Boolean = true,
    private val assertField: Boolean = false,
    private val isReturnValue: Boolean = false,
    private val actionsOnValueKey: List<ButtonAction> = emptyList(),
) : JPanel(BorderLayout()) {

    private val dirtyState = DirtyState(alreadyGenerated)
    private var validation: ComponentValidation? = null

    /**
     * The type the current editor was built for. A change made elsewhere rebuilds the field.
     */
    private var builtType: IxnevioType? = null

    /**
     * An argument of the exercised method can match any value.
     */
    private val isParameter =
        referenceInputParameter?.methodExercised?.parameters?.any { it.value === referenceValue } == true

    /**
     * Nulling the receiver of an exercised method, or its return value, also nulls that return
     * value. Nulling an argument does not.
     */
    private val nullsReturnValue = referenceInputParameter?.methodExercised?.returnValue != null &&
            (referenceValue === referenceInputParameter.value || referenceValue === referenceInputParameter.methodExercised.returnValue)

    init {
        isOpaque = false
        // Listeners may fire off the UI thread, so the rebuild or the check is queued.
        referenceValue?.addValueListener { value, _, _ ->
            ApplicationManager.getApplication().invokeLater {
                CatchError.callWithCatch {
                    if (value.ixnevioType != builtType) recreate() else validation?.revalidate()
                }
            }
        }
        recreate()
    }

    fun recreate() {
        removeAll()
        validation = null
        builtType = referenceValue?.ixnevioType
        val editor = createEditor()
        add(NeedsAttentionWrapper().addNeedsAttentionIcon(editor, referenceInputParameter, referenceValue), BorderLayout.CENTER)
        validation?.revalidate()
        revalidate()
        repaint()
    }

    fun makeDirty() {
        dirtyState.makeDirty()
        validation?.revalidate()
    }

    fun clearDirty() {
        dirtyState.clearDirty()
        validation?.revalidate()
    }

    override fun getPreferredSize(): Dimension = super.getPreferredSize().apply { width = INPUT_FIELD_WIDTH }

    private fun createEditor(): JComponent {
        // An optional is edited through its inner value.
        val reference = ReferenceValue(stackInputParameters, referenceValue)
        val value = reference.value
        val type = reference.type
        val commonActions = InputParameterCommonActions(
            this, referenceInputParameter, referenceValue, parentValue, actions, stackInputParameters,
            isParameter, readonly, isReturnValue, nullsReturnValue
        )
        return when {
            isReturnValue && (type == IxnevioType.VOID || value?.valueType == TypeUtil.VOID_RETURN) -> VoidReturn().component
            referenceInputParameter?.isIgnored == true -> Skipped().component
            value != null && TypeUtil.isBasicType(value.valueType) && value.content !is StaticFieldReturnContent ->
                withOptions(basicEditor(value), value, commonActions, true)
            value != null && type == IxnevioType.ENUM ->
                withOptions(EnumInputField(value, actions, stackInputParameters), value, commonActions, true)
            value != null && (type == IxnevioType.UNKNOWN || type == IxnevioType.STATIC) ->
                withOptions(actionComboBox(value, commonActions), value, commonActions, false)
            else -> ClearValueWrapper().addClearOption(
                parentDisposable,
                ParameterValueLink(referenceInputParameter, referenceValue, parentValue, stackInputParameters, actions),
                referenceInputParameter,
                referenceValue,
                stackInputParameters,
                valueActions(commonActions) + actionsOnValueKey
            ) {
                recreate()
                actions.revalidateCaller()
            }
        }
    }

    private fun basicEditor(value: Value): JComponent {
        val isBoolean = value.valueType == "boolean" || value.valueType == "java.lang.Boolean"
        if (isBoolean && (value.ixnevioType == IxnevioType.BASIC || value.ixnevioType == IxnevioType.UNKNOWN)) {
            return BooleanInputField(referenceInputParameter, value, readonly)
        }
        val textField = SPValueTextField(referenceInputParameter, value, actions, stackInputParameters, readonly)
        textField.initListeners()
        val suggestedContent = value.suggestedContent
        if (autocompletion && value.content == null && suggestedContent != null) {
            val suggestion = value.copy().also { it.content = suggestedContent.copy() }.toTextFormat()
            textField.emptyText.text = IxnevioBundle.message("suggested_value_placeholder", suggestion)
        }
        validation = ComponentValidation(textField, listOf(dirtyValueValidator(value, dirtyState), literalValidator(value)))
        return textField
    }

    /**
     * Typed text is checked against the value's type while the value is a literal. Empty text is
     * left to the dirty rule, so an untouched field shows no error.
     */
    private fun literalValidator(value: Value): (JComponent) -> List<String> = { component ->
        val isLiteral = value.ixnevioType == IxnevioType.BASIC || value.ixnevioType == IxnevioType.UNKNOWN
        if (!isLiteral || (component as JBTextField).text.isBlank()) emptyList() else numericValidator(value)(component)
    }

    private fun actionComboBox(value: Value, commonActions: InputParameterCommonActions): JComponent {
        val comboBox = SPValueActionComboBox(referenceInputParameter, commonActions)
        validation = ComponentValidation(comboBox, listOf(dirtyValueValidator(value, dirtyState)))
        return comboBox
    }

    /**
     * The menu next to an editor. Editors get the built-in value actions; the action combo already
     * lists them, so only the caller's actions are added to it.
     */
    private fun withOptions(
        component: JComponent,
        value: Value,
        commonActions: InputParameterCommonActions,
        withValueActions: Boolean
    ): JComponent = ValueInputFieldOptions().addExtraOptions(
        ExtraOptions(
            component = component,
            value = value,
            actions = commonActions,
            extraActions = actionsOnValueKey,
            isParameter = withValueActions && isParameter,
            isVerification = withValueActions && assertField,
            allowRaiseException = withValueActions && isReturnValue,
            stretch = sameLine
        )
    )

    /**
     * The actions of the combo as menu entries, so a value that is already set can still be
     * switched to another kind.
     */
    private fun valueActions(commonActions: InputParameterCommonActions): List<ButtonAction> {
        val handlers: Map<String, () -> Unit> = mapOf(
            "mock_class" to commonActions::doMockStaticAction,
            "real_class" to commonActions::doRealCallAction,
            "mock_object" to commonActions::doMockAction,
            "new_collection" to commonActions::doCollectionAction,
            "new_input_stream" to commonActions::doInputStreamAction,
            "stub_object" to commonActions::doStubAction,
            "null_value" to commonActions::doNullAction,
            "not_null_value" to commonActions::doNotNullAction,
            "raise_exception" to commonActions::doExceptionAction,
            "any_parameter" to commonActions::doAnyAction,
            "mock_method" to commonActions::doMockMethodAction,
            "static_value" to commonActions::doStaticAction,
        ).mapKeys { IxnevioBundle.message(it.key) }
        return commonActions.getActions().mapNotNull { action ->
            handlers[action.message]?.let { handler ->
                object : ButtonAction(action.icon, action.message) {
                    override fun actionPerformed() = handler()
                }
            }
        }
    }
}
