/*
 * Resolves which value and type an editor should work on for a reference input. Non-optional
 * values are used directly, while an optional is unwrapped to its inner value. Resolving an empty
 * optional has side effects: it creates the optional's content and inner value and pushes the new
 * value onto the shared parameter stack. Constructing this again on the same value therefore
 * reuses what the first call created.
 */
package ai.ixnevio.unit.plugin.ui.testcode.input

import ai.ixnevio.core.common.util.ClassUtil
import ai.ixnevio.core.extractor.input.value.IxnevioType
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.core.extractor.input.value.content.OptionalContent
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters

class ReferenceValue(stackInputParameters: StackInputParameters, referenceValue: Value?) {

    /**
     * Both stay null when no reference value is given.
     */
    var type: IxnevioType?
    var value: Value?

    init {
        when (referenceValue) {
            null -> {
                type = null
                value = null
            }

            else -> {
                val isOptional = referenceValue.ixnevioType == IxnevioType.OPTIONAL
                type = if (!isOptional) {
                    referenceValue.ixnevioType
                } else {
                    val content = (referenceValue.content)
                    // An empty optional has no inner value to read. The type is instead looked up
                    // through the stack's class loader, using the left part of the pair extracted
                    // from the optional's generic value type.
                    if (content == null || (content as OptionalContent).value == null) {
                        val pair = ClassUtil.extractClassAndGeneric(referenceValue.genericValueType)
                        IxnevioType.getIxnevioType(stackInputParameters.classLoader, pair.left)
                    } else {
                        (content as OptionalContent).value.ixnevioType
                    }
                }
                // Must run after type is set, because a newly created inner value is built with
                // that type.
                value = if (!isOptional) {
                    referenceValue
                } else {
                    var content = referenceValue.content
                    if (content == null) {
                        content = OptionalContent()
                        referenceValue.content = content
                    }
                    var value = (content as OptionalContent).value
                    if (value == null) {
                        val pair = ClassUtil.extractClassAndGeneric(referenceValue.genericValueType)
                        value = Value(type, null, pair.left, pair.right)
                        content.update(value)
                        stackInputParameters.addNewValueToStack(value)
                    }
                    value
                }
            }
        }

    }

}
