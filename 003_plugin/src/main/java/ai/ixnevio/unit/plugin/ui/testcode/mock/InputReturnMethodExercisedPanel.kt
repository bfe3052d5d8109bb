/*
 * Shows the parameters and the return value of an exercised mock method as editable input fields.
 * init snapshots the method-exercised values, registers listeners and then calls recreate, which
 * clears the panel and rebuilds a parameter table and a return list from methodExercised,
 * collecting every ValueInputField it creates. A type change on a watched value schedules another
 * recreate, and makeDirty forwards to each collected field.
 */
package ai.ixnevio.unit.plugin.ui.testcode.mock

import ai.ixnevio.core.common.util.ClassUtil
import ai.ixnevio.core.common.util.TypeUtil
import ai.ixnevio.core.extractor.input.exercised.MethodExercised
import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.component.table.SPDescriptionColumn
import ai.ixnevio.unit.plugin.ui.component.table.SPList
import ai.ixnevio.unit.plugin.ui.component.table.SPTable
import ai.ixnevio.unit.plugin.ui.component.table.SPValueColumn
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import ai.ixnevio.unit.plugin.ui.testcode.input.Actions
import ai.ixnevio.unit.plugin.ui.testcode.input.ValueInputField

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBPanel

import java.awt.Dimension

import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout

/**
 * The panel that allows to edit the parameter and return values of an exercised mock method
 */
class InputReturnMethodExercisedPanel(
    private val parentDisposable: Disposable,
    private val inputParameter: InputParameter,
    private val actions: Actions,
    private val stackInputParameters: StackInputParameters
) : JBPanel<DialogPanel>() {

    private val methodExercised: MethodExercised = inputParameter.methodExercised
    private val allValueInputField = mutableListOf<ValueInputField>()

    init {
        border = BorderFactory.createEmptyBorder(0, 30, 0, 0)
        layout = BoxLayout(this, BoxLayout.PAGE_AXIS)

        // Rebuild the panel whenever a value's type changes from its initial type
        val initValues = inputParameter.methodExercisedValues.associate { it.uuid to it.copy() }
        inputParameter.methodExercisedValues.forEach {
            it.addValueListener { value, update, set ->
                val initValue = initValues[value.uuid]
                // The comparison is with the snapshot copy taken at construction, not with the
                // previous type: if a value starts as type A and changes to B, every later event
                // while it is B rebuilds again, and switching back to A does not.
                if (initValue != null && value.valueType != initValue.valueType) {
                    // invokeLater defers the rebuild to a later run on the event thread, outside
                    // the listener callback that fired it.
                    ApplicationManager.getApplication().invokeLater {
                        recreate()
                    }
                }
            }
        }
        recreate()
    }

    private fun recreate() {
        // Every child is removed first, so each call builds the whole layout again from the
        // current methodExercised state.
        removeAll()
        val parameters = methodExercised.parameters
        if (parameters.isNotEmpty()) {
            add(Box.createRigidArea(Dimension(0, 5)))

            // associate keeps insertion order, so the table rows follow the parameter order; each
            // row pairs the name and the short and full type strings with its field.
            val rows = methodExercised.parameters.map {
                val name = it.name
                val referenceValue = it.value

                val type = ClassUtil.typeToString(
                    referenceValue.valueType, referenceValue.genericValueType
                )
                val fullType = ClassUtil.typeWithGenericsToString(
                    referenceValue.valueType, referenceValue.genericValueType
                )

                val field = ValueInputField(
                    parentDisposable,
                    inputParameter,
                    referenceValue,
                    null,
                    actions,
                    stackInputParameters
                )


                // Fields are appended here and in the return branch, and makeDirty later reaches
                // them through this list.
                allValueInputField += field

                SPDescriptionColumn(name, type, fullType) to SPValueColumn(field)

            }.associate { it.first to it.second }

            add(
                SPTable(
                    this,
                    IxnevioBundle.message("input"),
                    IxnevioBundle.message("name"),
                    IxnevioBundle.message("value"),
                    rows,
                    5,
                    0,
                    15
                )
            )
        }

        if (methodExercised.returnValue != null) {
            add(Box.createRigidArea(Dimension(0, 20)))

            val referenceValue = methodExercised.returnValue
            var type: String? = referenceValue.typeToString(false)
            var fullType: String? = referenceValue.typeToString(true)
            // For a void return both type strings become null, so the description column gets no
            // type.
            if (type == TypeUtil.VOID_RETURN) {
                type = null
                fullType = null
            }
            val field = ValueInputField(
                parentDisposable,
                inputParameter,
                referenceValue,
                null,
                actions,
                stackInputParameters,
                isReturnValue = true
            )
            allValueInputField += field

            val rows = listOf(SPDescriptionColumn(type, fullType) to SPValueColumn(field)).toMap()

            add(
                SPList(
                    this,
                    "Return",
                    rows,
                    5,
                    0,
                    0
                )
            )
        }
        // Swing needs revalidate and repaint after removeAll and add, so that the new children are
        // laid out and drawn.
        revalidate()
        repaint()
    }

    /**
     * Forwards to every field collected in allValueInputField.
     */
    fun makeDirty() {
        allValueInputField.forEach {
            it.makeDirty()
        }
    }
}
