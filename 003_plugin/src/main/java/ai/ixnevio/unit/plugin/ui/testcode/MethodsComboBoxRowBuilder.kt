package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.unit.plugin.ui.component.input.combobox.SPAutoCompleteComboBox
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import kotlin.jvm.internal.Ref
import javax.swing.JComboBox

/**
 * Helper class to build methods combo box
 *
 */
internal class MethodsComboBoxRowBuilder(
    private val signatures: List<String>,
    private val methodsComboBox: Ref.ObjectRef<JComboBox<String>>,
) {
    operator fun Row.invoke() {
        val comboBox = SPAutoCompleteComboBox(signatures.toTypedArray())
        val cell = cell(comboBox).align(AlignX.FILL)
        // The Ref hands the new combo box back to the caller; each invoke replaces whatever it
        // held before.
        methodsComboBox.element = cell.component
    }
}

/**
 * Builds the combo box row and hands the new combo box to onCreated.
 */
internal fun selectMethodComboRow(signatures: List<String>, onCreated: (JComboBox<String>) -> Unit, row: Row) {
    val methodsComboBox = Ref.ObjectRef<JComboBox<String>>()
    with(MethodsComboBoxRowBuilder(signatures, methodsComboBox)) { row.invoke() }
    onCreated(methodsComboBox.element)
}
