/*
 * Builds a form with one input field per method parameter and keeps each parameter's Value keyed
 * by parameter name. Each read of component rebuilds the panel. A parameter gets either a fresh
 * Value with default content derived from its declared type, or, when the exercised list matches
 * the parameters name by name in order, the exercised Value itself. Every Value gets a listener
 * that revalidates the parent component, and the collected Values are read back through isFilled
 * and getParameters. makeDirty, clearDirty and revalidate act on the fields and panel created by
 * earlier reads of component.
 */
package ai.ixnevio.unit.plugin.ui.testcode.stub

import ai.ixnevio.core.common.util.ClassUtil
import ai.ixnevio.core.common.util.TypeUtil
import ai.ixnevio.core.extractor.input.exercised.ParameterExercised
import ai.ixnevio.core.extractor.input.value.IxnevioType
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.core.extractor.input.value.content.Content
import ai.ixnevio.core.extractor.input.value.content.RegularContent
import ai.ixnevio.unit.plugin.classloader.PluginClassLoader
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.modules.ModulesUtil
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import ai.ixnevio.unit.plugin.ui.testcode.input.Actions
import ai.ixnevio.unit.plugin.ui.testcode.input.ValueInputField
import ai.ixnevio.unit.plugin.ui.utils.ParameterInfo
import ai.ixnevio.unit.plugin.ui.utils.findIxnevioType
import ai.ixnevio.unit.plugin.ui.component.dsl.typelabel

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.panel

import org.apache.commons.lang3.tuple.ImmutablePair

class ParametersPanel(
    private val parentDisposable: Disposable,
    private val parentPanel: IxnevioComponent,
    private val parameters: List<ParameterInfo>,
    private val parametersExercised: List<ParameterExercised>?,
    private val actions: Actions,
    private val manager: TestGenerationManager,
    private val stackInputParameters: StackInputParameters,
) {

    /**
     * Set by each non-empty build; while it is still null, revalidate does nothing.
     */
    private var parametersPanel: DialogPanel? = null
    /**
     * Emptied at the start of each build; a repeated parameter name would overwrite the earlier
     * entry.
     */
    private val parametersValues = mutableMapOf<String, Value>()
    private val allValueInputField = mutableListOf<ValueInputField>()

    /**
     * True when other is not equal to the parameter list this panel was created with, compared
     * element by element.
     */
    fun otherMethod(other: List<ParameterInfo>): Boolean {
        return this.parameters != other
    }

    val component: DialogPanel get() {

        // Throws if the manager has no test module; the class loader over that module's libraries
        // decides which parameter types resolve.
        val testModule = manager.moduleLibraries.testModule!!
        val classloader = PluginClassLoader(ModulesUtil.getLibrariesURLsToModule(testModule))
        parametersValues.clear()
        // With no parameters an empty panel is returned, and parametersPanel keeps whatever it
        // held before.
        if (parameters.isEmpty()){
            return DialogPanel()
        }
        // Decided once for the whole list, so either every parameter reuses its exercised value or
        // none does.
        val hasSameParameter = hasSameParameters(parameters, parametersExercised)
        val dialogPanel = panel {
            parameters.forEachIndexed { _, parameter ->

                val parameterName = parameter.name

                val parameterType = parameter.type

                val value = if (!hasSameParameter) {
                    // extractClassAndGeneric must give a non-null pair for every type; class names
                    // that fail to load are then replaced by java.lang.Object.
                    val (parameterValueClassType, parameterValueGenericType) =
                        ClassUtil.extractClassAndGeneric(parameterType)!!.let { (valueType, genericType) ->
                            getValueAndGenericType(
                                ImmutablePair(valueType, genericType), classloader
                            )
                        }

                    val ixnevioType = findIxnevioType(parameterValueClassType, classloader)

                    // Default content comes from the declared type string, not from the possibly
                    // substituted class name.
                    val defaultContent = createDefaultContent(ixnevioType, parameterType)
                    Value(ixnevioType, defaultContent, parameterValueClassType, parameterValueGenericType)

                } else {
                    // hasSameParameters already matched the names by position, so first finds an
                    // entry here.
                    val parameterExercised = parametersExercised!!.first {
                        it.name == parameterName
                    }
                    val value = parameterExercised.value
                    value
                }

                // Any change to the value triggers a new layout pass of the enclosing component.
                value.addValueListener { _, _, _ ->
                    parentPanel.revalidate()
                }
                parametersValues += parameterName to value

                val parameterInputField = ValueInputField(
                    parentDisposable,
                    null,
                    value,
                    null,
                    actions,
                    stackInputParameters
                )
                allValueInputField.add(parameterInputField)

                row {
                    // The parameter name and the value's type text sit above the field, which
                    // stretches across the row.
                    cell(parameterInputField).typelabel(parameterName, value.typeToString(false), position = LabelPosition.TOP).align(
                        AlignX.FILL
                    )
                }
            }
        }

        this.parametersPanel = dialogPanel
        return dialogPanel
    }

    /**
     * Example: for ("com.x.Foo", "Bar"), where only Foo loads, the result is ("com.x.Foo",
     * "java.lang.Object"); a null generic stays null.
     */
    private fun getValueAndGenericType(
        pair: ImmutablePair<String, String?>,
        classloader: PluginClassLoader,
    ): Pair<String, String?> {
        var (valueClassType, valueGenericType) = pair

        valueClassType = if (ClassUtil.getClassOrNull(valueClassType, classloader.get()) != null) {
            valueClassType
        } else {
            "java.lang.Object"
        }

        valueGenericType = if (valueGenericType == null) {
            null
        } else {
            if (ClassUtil.getClassOrNull(valueGenericType, classloader.get()) != null) {
                valueGenericType
            } else {
                "java.lang.Object"
            }
        }
        return Pair(valueClassType, valueGenericType)
    }

    /**
     * Arrays, collections and unknown types get null content for the user to fill in; other types
     * get regular content wrapping TypeUtil's default for that type.
     */
    private fun createDefaultContent(ixnevioType: IxnevioType, parameterType: String): Content? {
        val defaultContent = if (ixnevioType == IxnevioType.ARRAY
            || ixnevioType == IxnevioType.COLLECTION
            || ixnevioType == IxnevioType.UNKNOWN) {
            null
        } else {
            val defaultValue = TypeUtil.defaultValue(parameterType)
            RegularContent.create(defaultValue)
        }
        return defaultContent
    }


    /**
     * Example: parameters (a, b) with exercised (a, b) give true; (b, a), a different count or a
     * null list give false.
     */
    private fun hasSameParameters(parameters: List<ParameterInfo>, parametersExercised: List<ParameterExercised>?): Boolean {
        return if (parametersExercised == null || parameters.size != parametersExercised.size) {
            false
        } else parameters.withIndex().all { (index, it) ->
            it.name == parametersExercised[index].name
        }
    }

    /**
     * An empty map yields true, so a panel with no parameters counts as filled.
     */
    fun isFilled(): Boolean {
        return parametersValues.values.all { it.isFilled() }
    }

    /**
     * Entries come out in insertion order, which follows the parameter order of the last build.
     */
    fun getParameters(): List<ParameterExercised> {
        return parametersValues.map {
            ParameterExercised(it.key, it.value)
        }
    }

    fun makeDirty() {
        // Covers the fields added by every build.
        allValueInputField.forEach {
            it.makeDirty()
        }
        revalidate()
    }
    fun clearDirty() {
        allValueInputField.forEach {
            it.clearDirty()
        }
        revalidate()
    }

    fun revalidate(){
        parametersPanel?.revalidate()
    }
}
