/*
 * Builds the choices offered in a combo box for one test value (a parameter, result, verification
 * or collection element) and carries out whichever choice is picked. getActions turns the
 * referenced InputParameter, the current Value and its parent into an ActionControlFlags snapshot.
 * buildActions then adds entries in a fixed order into an insertion-ordered set. The do...Action
 * methods either change the shared Value directly or pass it to Actions callbacks, then report the
 * change through StackInputParameters and rebuild the owning ValueInputField. Several of them
 * dereference the current value with !!, so they expect a non-null value.
 */
package ai.ixnevio.unit.plugin.ui.testcode.input

import ai.ixnevio.core.common.util.TypeUtil
import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.core.extractor.input.parameter.InputParameterType
import ai.ixnevio.core.extractor.input.value.IxnevioType
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.core.extractor.input.value.content.StaticFieldReturnContent
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import io.ktor.util.reflect.instanceOf

/**
 * The boolean switches gate optional entries: isParameter adds the any-parameter choice and offers
 * null; allowStatic enables the mock/real class pair for STATIC parameters; allowRaiseException
 * adds raise-exception; returnMethodExercisedNullable lets the null action also mark the exercised
 * method's return value NULL.
 */
class InputParameterCommonActions(
    private val parentField: ValueInputField,
    private val referenceInputParameter: InputParameter?,
    baseValue: Value?,
    private val parentValue: Value?,
    private val actions: Actions,
    private val stackInputParameters: StackInputParameters,
    private val isParameter: Boolean = false,
    private val allowStatic: Boolean = false,
    private val allowRaiseException: Boolean = false,
    private val returnMethodExercisedNullable: Boolean = true
) {

    /**
     * referenceValue is built once from baseValue, and currentValue is what it resolves to at
     * construction. Every action method works on that same object, so a change made by one action
     * is seen by the next getActions call.
     */
    val referenceValue: ReferenceValue = ReferenceValue(stackInputParameters, baseValue)
    private val currentValue: Value? = referenceValue.value

    /**
     * The flags are a snapshot taken on each getActions call and read only by the private builder
     * methods, so they go stale if the value changes afterwards.
     */
    data class ActionControlFlags(
        val isBasicType: Boolean,
        val isInternalType: Boolean,
        val isCollectionType: Boolean,
        val isInputStreamType: Boolean,
        val parentIsCollection: Boolean,
        val isStaticType: Boolean,
        val isStaticValue: Boolean,
        val isReturnValue: Boolean,
        val isResult: Boolean,
        val isVerification: Boolean,
        val isIgnored: Boolean
    )

    fun getActions(): List<ComboBoxValueAction> {
        /**
         * This builds a fresh ReferenceValue on every call, so the type reflects the current
         * ixnevioType after earlier actions changed the value in place. The locals shadow the
         * class properties of the same names.
         */
        val referenceValue = ReferenceValue(stackInputParameters, currentValue)
        val currentIxnevioType = referenceValue.type
        val currentValue = referenceValue.value

        val basicType = TypeUtil.isBasicType(currentValue?.valueType)

        val isCollection =
            (currentIxnevioType == IxnevioType.COLLECTION || currentIxnevioType == IxnevioType.ARRAY)
        val isInputStream =
            (currentIxnevioType == IxnevioType.INPUT_STREAM || currentIxnevioType == IxnevioType.INPUT_STREAM_VALUE)

        /**
         * A STATIC parameter only produces the mock_class/real_class pair when allowStatic is also
         * true; otherwise commonsActions falls through to its internal and basic-type checks.
         */
        val isStatic = referenceInputParameter != null
                && referenceInputParameter.type == InputParameterType.STATIC

        /**
         * This is true only when the parameter's content is a StaticFieldReturnContent instance; a
         * null anywhere along the chain gives false.
         */
        val isStaticValue: Boolean = (referenceInputParameter?.value?.content
            ?.instanceOf(StaticFieldReturnContent::class) == true)

        val isIgnored = referenceInputParameter != null && referenceInputParameter.isIgnored
        val parentIsCollection =
            parentValue != null && parentValue.ixnevioType == IxnevioType.COLLECTION
        /**
         * An internal parameter counts here only while it has no current value, and that is the
         * case that selects the mock_method entry.
         */
        val isInternal = referenceInputParameter?.type == InputParameterType.INTERNAL
                && currentValue == null


        /**
         * The comparison uses Value equality, so a value equal to the exercised method's return
         * value also counts, not just the same instance.
         */
        val isReturnValue = referenceInputParameter != null
                && referenceInputParameter.methodExercised != null
                && referenceInputParameter.methodExercised.returnValue == currentValue

        val isVerification = referenceInputParameter != null
                && listOf(
            InputParameterType.STATE_VERIFICATION_FIELD,
            InputParameterType.STATE_VERIFICATION_PARAMETER
        )
            .contains(referenceInputParameter.type)

        val isResult = referenceInputParameter != null
                && referenceInputParameter.type == InputParameterType.RESULT

        val actionControlFlags = ActionControlFlags(
            isBasicType = basicType,
            isInternalType = isInternal,
            isCollectionType = isCollection,
            isInputStreamType = isInputStream,
            parentIsCollection = parentIsCollection,
            isStaticType = isStatic,
            isStaticValue = isStaticValue,
            isResult = isResult,
            isReturnValue = isReturnValue,
            isVerification = isVerification,
            isIgnored = isIgnored
        )
        return buildActions(actionControlFlags)
    }

    private fun buildActions(
        actionControlFlags: ActionControlFlags
    ): List<ComboBoxValueAction> {
        // The LinkedHashSet keeps the order in which entries are added, which is the order the
        // user sees. An entry equal to one already present is kept only at its first position, for
        // example null_value added by both commonsActions and nullableAction, if
        // ComboBoxValueAction equality matches.
        val actionNames: MutableSet<ComboBoxValueAction> = LinkedHashSet()

        // An ignored parameter gets an empty list, so no choices are offered at all.
        if (!actionControlFlags.isIgnored) {
            // Trace for a non-basic, non-static object with isParameter true: mock_object,
            // stub_object and null_value come from commonsActions, null_value comes again from
            // nullableAction, and parameterAction appends any_parameter.
            commonsActions(actionControlFlags, actionNames)

            nullableAction(actionControlFlags, actionNames)

            notNullAction(actionControlFlags, actionNames)

            raiseExceptionAction(actionNames)

            parameterAction(actionNames)

            staticAction(actionControlFlags, actionNames)

        }

        return actionNames.toList()
    }

    private fun staticAction(
        actionControlFlags: ActionControlFlags,
        actionNames: MutableSet<ComboBoxValueAction>
    ) {
        if (actionControlFlags.isStaticValue) {
            actionNames.add(
                ComboBoxValueAction(
                    IxnevioIcons.static(),
                    IxnevioBundle.message("static_value"),
                    true
                )
            )
        }
    }

    private fun parameterAction(actionNames: MutableSet<ComboBoxValueAction>) {
        if (this.isParameter) {
            actionNames.add(
                ComboBoxValueAction(
                    IxnevioIcons.nulll(),
                    IxnevioBundle.message("any_parameter"),
                    default = false
                )
            )
        }
    }

    private fun raiseExceptionAction(actionNames: MutableSet<ComboBoxValueAction>) {
        if (allowRaiseException) {
            actionNames.add(
                ComboBoxValueAction(
                    IxnevioIcons.exception(),
                    IxnevioBundle.message("raise_exception"),
                    default = true
                )
            )
        }
    }

    private fun notNullAction(
        actionControlFlags: ActionControlFlags,
        actionNames: MutableSet<ComboBoxValueAction>
    ) {
        // Not-null is offered only for results and state verifications, both taken from the
        // parameter's type.
        if (actionControlFlags.isResult || actionControlFlags.isVerification) {
            actionNames.add(
                ComboBoxValueAction(
                    IxnevioIcons.notNull(),
                    IxnevioBundle.message("not_null_value"),
                    default = false
                )
            )
        }
    }

    private fun nullableAction(
        actionControlFlags: ActionControlFlags,
        actionNames: MutableSet<ComboBoxValueAction>
    ) {

        // Null is offered here separately from commonsActions: for elements of a collection
        // parent, for parameters, for values equal to the exercised method's return, and for
        // results.
        if (actionControlFlags.parentIsCollection || isParameter || actionControlFlags.isReturnValue || actionControlFlags.isResult) {
            actionNames.add(
                ComboBoxValueAction(
                    IxnevioIcons.nulll(),
                    IxnevioBundle.message("null_value"),
                    default = false
                )
            )

        }

    }

    private fun commonsActions(
        actionControlFlags: ActionControlFlags,
        actionNames: MutableSet<ComboBoxValueAction>,
    ) {
        // The three branches exclude each other: collection, input stream, or everything else. A
        // basic type that is neither static-with-allowStatic nor internal gets nothing from this
        // method.
        if (actionControlFlags.isCollectionType) {
            actionNames.add(
                ComboBoxValueAction(
                    IxnevioIcons.objectt(),
                    IxnevioBundle.message("new_collection"),
                    default = true
                )
            )
            actionNames.add(
                ComboBoxValueAction(
                    IxnevioIcons.nulll(),
                    IxnevioBundle.message("null_value"),
                    default = false
                )
            )
        } else if (actionControlFlags.isInputStreamType) {
            actionNames.add(
                ComboBoxValueAction(
                    IxnevioIcons.objectt(),
                    IxnevioBundle.message("new_input_stream"),
                    default = true
                )
            )
            actionNames.add(
                ComboBoxValueAction(
                    IxnevioIcons.nulll(),
                    IxnevioBundle.message("null_value"),
                    default = false
                )
            )
        } else {
            // Mocking the class is the default choice; the real class is the alternative.
            if (actionControlFlags.isStaticType && allowStatic) {
                actionNames.add(
                    ComboBoxValueAction(
                        IxnevioIcons.mock(),
                        IxnevioBundle.message("mock_class"),
                        default = true
                    )
                )
                actionNames.add(
                    ComboBoxValueAction(
                        IxnevioIcons.real(),
                        IxnevioBundle.message("real_class"),
                        default = false
                    )
                )
            } else if (actionControlFlags.isInternalType) {
                actionNames.add(
                    ComboBoxValueAction(
                        IxnevioIcons.mock(),
                        IxnevioBundle.message("mock_method"),
                        default = true
                    )
                )
            } else if (!actionControlFlags.isBasicType) {
                // For non-basic objects, both mock_object and stub_object are marked default.
                actionNames.add(
                    ComboBoxValueAction(
                        IxnevioIcons.mock(),
                        IxnevioBundle.message("mock_object"),
                        default = true
                    )
                )
                actionNames.add(
                    ComboBoxValueAction(
                        IxnevioIcons.objectt(),
                        IxnevioBundle.message("stub_object"),
                        default = true
                    )
                )
                actionNames.add(
                    ComboBoxValueAction(
                        IxnevioIcons.nulll(),
                        IxnevioBundle.message("null_value"),
                        default = false
                    )
                )
            }

        }
    }

    /**
     * Turns the value into the wildcard ANY and drops its content. It then notifies the stack,
     * rebuilds the field and revalidates the caller, in that order. The !! throws if there is no
     * current value.
     */
    fun doAnyAction() {
        currentValue!!.ixnevioType = IxnevioType.ANY
        currentValue.content = null
        currentValue.valueUpdated()
        stackInputParameters.valueChanged(currentValue)
        parentField.recreate()
        actions.revalidateCaller()
    }

    /**
     * The field is rebuilt before the value goes to Actions. The current value may be null here,
     * unlike in the stub action.
     */
    fun doMockAction() {
        parentField.recreate()
        actions.mockValueSelected(referenceInputParameter, currentValue, parentValue)
    }

    fun doStubAction() {
        parentField.recreate()
        actions.stubValueSelected(referenceInputParameter, currentValue!!, parentValue)
    }

    /**
     * The collection and input-stream actions do not rebuild the field themselves; they only pass
     * the value to Actions.
     */
    fun doCollectionAction() {
        actions.collectionValueSelected(referenceInputParameter, currentValue!!, parentValue)
    }

    fun doInputStreamAction() {
        actions.inputStreamValueSelected(referenceInputParameter, currentValue!!, parentValue)
    }

    fun doNullAction() {
        clearCurrentValueAndSetType(IxnevioType.NULL)

        // When a parameter exists and the flag allows it, the exercised method's return value is
        // also marked NULL, and the stack is notified a second time with the current value.
        if (referenceInputParameter != null && returnMethodExercisedNullable) {
            referenceInputParameter.methodExercised.returnValue.ixnevioType = (IxnevioType.NULL)
            stackInputParameters.valueChanged(currentValue)
        }
        parentField.recreate()
        actions.revalidateCaller()
    }

    /**
     * Without a referenced parameter, this does nothing.
     */
    fun doExceptionAction() {
        if (referenceInputParameter != null) {
            actions.raiseExceptionSelected(referenceInputParameter, currentValue!!, parentValue)
        }
    }

    /**
     * Unlike doMockAction, the field is rebuilt after the mock callback, and the stack is notified
     * with the exercised method's return value rather than with the current value.
     */
    fun doMockStaticAction() {
        if (referenceInputParameter != null) {
            actions.mockValueSelected(referenceInputParameter, referenceValue.value, parentValue)
            stackInputParameters.valueChanged(referenceInputParameter.methodExercised.returnValue)
            parentField.recreate()
        }
    }

    fun doMockMethodAction() {
        if (referenceInputParameter != null) {
            actions.mockValueSelected(referenceInputParameter, referenceValue.value, parentValue)
            parentField.recreate()
        }
    }

    /**
     * This works on the parameter's own value rather than currentValue: it sets the type to REAL
     * and clears the content so that no stale mock or stub data remains.
     */
    fun doRealCallAction() {
        if (referenceInputParameter != null) {
            referenceInputParameter.value.ixnevioType = IxnevioType.REAL
            referenceInputParameter.value.content = null
            stackInputParameters.valueChanged(referenceInputParameter.value)
            parentField.recreate()
        }
    }

    /**
     * The field is rebuilt before the static value is passed to Actions, and nothing happens
     * without a referenced parameter.
     */
    fun doStaticAction() {
        if (referenceInputParameter != null) {
            parentField.recreate()
            actions.staticValueSelected(referenceInputParameter, currentValue!!, parentValue)
        }
    }

    /**
     * Shares the clearing step with doNullAction but never touches the exercised method's return
     * value.
     */
    fun doNotNullAction() {
        clearCurrentValueAndSetType(IxnevioType.NOT_NULL)
        parentField.recreate()
        actions.revalidateCaller()
    }

    /**
     * Used by the null and not-null actions. It marks the value updated before notifying the
     * stack, so listeners see the cleared state. It needs a non-null current value.
     */
    private fun clearCurrentValueAndSetType(type: IxnevioType) {
        currentValue!!.ixnevioType = type
        currentValue.content = null
        currentValue.valueUpdated()
        stackInputParameters.valueChanged(currentValue)
    }
}
