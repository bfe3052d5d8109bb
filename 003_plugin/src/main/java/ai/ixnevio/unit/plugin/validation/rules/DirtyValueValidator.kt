/*
 * Builds a rule that ignores the component and fails once dirtyState is dirty and a non-null
 * referenceValue reports isFilled() false; a null value always passes.
 */
package ai.ixnevio.unit.plugin.validation.rules

import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.unit.plugin.validation.DirtyState
import javax.swing.JComponent

fun dirtyValueValidator(referenceValue: Value?, dirtyState: DirtyState): (JComponent)->List<String>{
    return { _ ->
        listOfNotNull(
            when {
                dirtyState.isDirty() && referenceValue!=null && !referenceValue.isFilled() -> "Value needs to be filled"
                else -> null
            }
        )
    }
}
