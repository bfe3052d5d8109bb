/*
 * Builds a ComboBox rule that reports nothing until dirtyState is dirty, then flags the
 * NO_OPTIONS_TO_SELECT placeholder item or an empty selection.
 */
package ai.ixnevio.unit.plugin.validation.rules

import ai.ixnevio.unit.plugin.validation.DirtyState
import com.intellij.openapi.ui.ComboBox
import javax.swing.JComponent

fun dirtyComboBoxNoOptionsToSelectValidator(dirtyState: DirtyState): (JComponent)->List<String>{
    return { component:JComponent ->
        if(component !is ComboBox<*>)
            emptyList<String>()
        else
            listOfNotNull(
            when {
                // Checked first, so a selected placeholder gets this message rather than "Select
                // one item".
                dirtyState.isDirty() && component.selectedItem == NO_OPTIONS_TO_SELECT ->"There are no available options to select"
                dirtyState.isDirty() && component.selectedIndex == -1 -> "Select one item"
                else -> null
            }
        )
    }
}

const val NO_OPTIONS_TO_SELECT = "There are no options to select"
