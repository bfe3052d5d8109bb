/*
 * Shows a constructor picker for a chosen class and, below it, a parameters panel for the picked
 * constructor. newClassSelected resets state and rebuilds the combo box.
 * addMethodOptionsToComboBox fills the combo box, preselects an entry and passes it to
 * newConstructorSelected, which builds a ParametersPanel and fires the callbacks. selectedClass,
 * basePanel, baseParametersPanel and parametersPanel come from ObjectSelectionPanel and are shared
 * by all these steps. makeDirty, clearDirty and revalidate pass the dirty and validation state
 * down to the combo-box rule and the current ParametersPanel.
 */
package ai.ixnevio.unit.plugin.ui.testcode.stub.method

import ai.ixnevio.core.extractor.input.exercised.ParameterExercised
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.component.input.SPBasicComboBox
import ai.ixnevio.unit.plugin.ui.component.label.SPLabel
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import ai.ixnevio.unit.plugin.ui.testcode.input.Actions
import ai.ixnevio.unit.plugin.ui.testcode.stub.ParametersPanel
import ai.ixnevio.unit.plugin.ui.utils.getConstructorFromSignature
import ai.ixnevio.unit.plugin.validation.ComponentValidation
import ai.ixnevio.unit.plugin.validation.DirtyState
import ai.ixnevio.unit.plugin.validation.rules.dirtyComboBoxNoOptionsToSelectValidator

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.intellij.psi.util.PsiUtil

import java.awt.BorderLayout
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent
import javax.swing.JPanel

class ConstructorSelectionPanel(
    private val parentDisposable: Disposable,
    private val manager: TestGenerationManager,
    private val parentPanel: IxnevioComponent,
    private val referenceParameters: List<ParameterExercised>?,
    private val actions: Actions,
    private val stackInputParameters: StackInputParameters,
    private val allowStaticOption: Boolean = false,
    private val isStaticOptionSelected: Boolean = false,
    private val useDefaultConstructor: Boolean = false,
    private val staticMethodSelectedCallback: (() -> Unit)?,
    private val constructorSelectedCallback: () -> Unit,
) : ObjectSelectionPanel() {

    /**
     * Alias for the instance, handed to each ParametersPanel as its owner; createConstructorsPanel
     * declares a local with the same name that shadows it there.
     */
    private val constructorPanel = this

    /**
     * Variant without the static option, so staticMethodSelectedCallback is null and the static
     * entry is never offered.
     */
    constructor(
        parentDisposable: Disposable,
        manager: TestGenerationManager,
        parentPanel: IxnevioComponent,
        referenceParameters: List<ParameterExercised>?,
        actions: Actions,
        stackInputParameters: StackInputParameters,
        useDefaultConstructor: Boolean = false,
        constructorSelectedCallback: () -> Unit
    ) : this(
        parentDisposable,
        manager,
        parentPanel,
        referenceParameters,
        actions,
        stackInputParameters,
        allowStaticOption = false,
        isStaticOptionSelected = false,
        useDefaultConstructor = useDefaultConstructor,
        staticMethodSelectedCallback = null,
        constructorSelectedCallback = constructorSelectedCallback
    )

    /**
     * Combo-box text last accepted by newConstructorSelected; isStatic compares it with
     * staticOption, and every newClassSelected call resets it to null.
     */
    private var selectedConstructor: String? = null
    private var comboBoxConstructor: SPBasicComboBox<String>? = null
    private var comboBoxValidation: ComponentValidation? = null
    /**
     * Starts clean and is shared with the combo-box validation rule; makeDirty and clearDirty flip
     * it.
     */
    private val dirtyState = DirtyState(false)
    /**
     * Shown in the combo box and compared by equality in newConstructorSelected and isStatic, so
     * any text change affects both.
     */
    private val staticOption = "No Constructor - Use Static Method"

    fun newClassSelected(selectedClass: PsiClass?) {
        // Computed before the assignment below, since afterwards both sides would always be equal.
        val classChanged = this.selectedClass != selectedClass
        this.selectedClass = selectedClass

        this.selectedConstructor = null

        // With no class, both sub-panels are emptied and hidden and the parameters panel is
        // dropped.
        if (selectedClass == null) {
            basePanel?.removeAll()
            basePanel?.isVisible = false
            baseParametersPanel?.removeAll()
            baseParametersPanel?.isVisible = false
            parametersPanel = null
            return
        }

        // The same class selected again keeps the constructor arguments already entered.
        if (classChanged) {
            baseParametersPanel?.removeAll()
            baseParametersPanel?.isVisible = false
            parametersPanel = null
        }

        // The combo box is rebuilt even for the same class, so initial selection and
        // newConstructorSelected run again.
        basePanel?.apply {
            removeAll()
            add(createConstructorsPanel(), BorderLayout.CENTER)
            isVisible = true
        }

        revalidate()
    }

    private fun createConstructorsPanel(): JPanel {
        val constructorPanel = JPanel()
        constructorPanel.layout = BoxLayout(constructorPanel, BoxLayout.PAGE_AXIS)
        constructorPanel.border = BorderFactory.createEmptyBorder()

        val constructorLabel = SPLabel(IxnevioBundle.message("constructor"))
        constructorPanel.add(constructorLabel)
        comboBoxConstructor = SPBasicComboBox<String>(false).apply {
            alignmentX = JComponent.LEFT_ALIGNMENT
        }
        constructorPanel.add(comboBoxConstructor)
        addMethodOptionsToComboBox(comboBoxConstructor!!)
        val rules = listOf(
            dirtyComboBoxNoOptionsToSelectValidator(dirtyState)
        )
        comboBoxValidation = ComponentValidation(this.comboBoxConstructor!!, rules)

        return constructorPanel
    }

    private fun addMethodOptionsToComboBox(
        comboBox: SPBasicComboBox<String>,
    ) {
        if (selectedClass == null) {
            return
        }
        val selectedClass = selectedClass!!

        val constructors = selectedClass.constructors

        // Drops private constructors and package-private ones whose class package differs from
        // manager.classModel's package.
        val allowedConstructors =
            constructors.filter { c -> !c.hasModifierProperty(PsiModifier.PRIVATE) && !isConstructorPackagePrivateAndOutsidePackage(c) }

        // Determine if there are no constructors
        val hasNoConstructors = constructors.isEmpty()

        val methodsMetadata = getMethodOptions(allowedConstructors)
        var constructorOptions = methodsMetadata.map { it.signature }
        var constructorParametersNames = methodsMetadata.map { it.parameterNames }

        // Both lists get an entry at index 0, keeping option and parameter-name indexes aligned.
        if (allowStaticOption) {
            constructorOptions = listOf(staticOption) + constructorOptions
            constructorParametersNames = listOf("-") + constructorParametersNames
        }

        // Example: a class Foo with no declared constructors gets the option "Foo()".
        if (hasNoConstructors) {
            // Add the default constructor
            constructorOptions = constructorOptions + listOf("${selectedClass.name}()")
            constructorParametersNames = constructorParametersNames + listOf("-")
        }

        comboBox.model = DefaultComboBoxModel(constructorOptions.toTypedArray())

        // Select the constructor that matches the reference parameters or the default if none match
        if (constructorOptions.isNotEmpty()) {
            // Example: static allowed and no constructors gives [staticOption, "Foo()"] and index
            // 1; otherwise the entry whose parameter names equal the reference names joined by
            // commas, such as "a,b", is chosen, or -1 if none match.
            val selectedIndex = when {
                isStaticOptionSelected -> 0
                !allowStaticOption && hasNoConstructors -> 0
                allowStaticOption && hasNoConstructors -> 1
                else -> constructorParametersNames.indexOfFirst { param ->
                    param == referenceParameters?.joinToString(",") { it.name }
                }
            }
            comboBox.selectedIndex = selectedIndex
            // Falls back to the first entry with blank parameter names; this can still yield -1.
            if (comboBox.selectedIndex == -1 && useDefaultConstructor) {
                comboBox.selectedIndex = constructorParametersNames.indexOfFirst { it.isBlank() }
            }

            // The listener is attached after the initial selection, so that selection is handled
            // once by the explicit call below.
            comboBox.whenItemSelected { newConstructorSelected(it) }
            if (comboBox.selectedIndex > -1) {
                val selectedObject = comboBox.selectedItem!! as String
                newConstructorSelected(selectedObject)
            }
            comboBox.revalidate()
        } else {
            // Placeholder text that newConstructorSelected ignores by exact match.
            comboBox.model = DefaultComboBoxModel(arrayOf("There are no options to select"))
            comboBox.selectedIndex = 0
        }
    }

    internal fun newConstructorSelected(selectedConstructor: String) {
        if (selectedConstructor == "There are no options to select") {
            return
        }

        this.selectedConstructor = selectedConstructor

        // Static choice hides the parameters area and notifies the optional callback instead of
        // resolving a constructor.
        if (selectedConstructor == staticOption) {
            // user selected static option
            baseParametersPanel!!.removeAll()
            baseParametersPanel!!.isVisible = false
            parametersPanel = null
            staticMethodSelectedCallback?.invoke()
        } else {
            val selectedClass = selectedClass!!
            getConstructorFromSignature(selectedClass, selectedConstructor) { constructor, parameters ->
                if (parametersPanel == null || constructor == null || parametersPanel!!.otherMethod(parameters)) {
                    baseParametersPanel!!.isVisible = true
                    baseParametersPanel!!.removeAll()

                    parametersPanel =
                        ParametersPanel(
                            parentDisposable,
                            constructorPanel,
                            parameters,
                            referenceParameters,
                            actions,
                            manager,
                            stackInputParameters
                        )
                    // The component is added on a later event-dispatch cycle, so the callback
                    // below runs before it is attached.
                    ApplicationManager.getApplication().invokeLater {
                        baseParametersPanel!!.add(
                            parametersPanel!!.component,
                            BorderLayout.CENTER
                        )
                        parentPanel.revalidate()
                    }


                    constructorSelectedCallback()
                }
                // Method signature for the selected method stays the same. Do not change its parameters panel.
                currentPanel?.revalidate()
            }

        }
    }

    /**
     * Marks this panel and the current parameters panel dirty, then re-runs both validations.
     */
    fun makeDirty() {
        dirtyState.makeDirty()
        parametersPanel?.makeDirty()
        revalidate()
    }

    /**
     * Mirror of makeDirty: clears both dirty flags and re-runs validation.
     */
    fun clearDirty() {
        dirtyState.clearDirty()
        parametersPanel?.clearDirty()
        revalidate()
    }

    /**
     * Static selection needs no arguments; otherwise a missing parameters panel counts as not
     * filled.
     */
    fun isFilled(): Boolean {
        return if (!isStatic()) {
            parametersPanel?.isFilled() == true
        } else {
            true
        }
    }

    fun isStatic(): Boolean {
        return selectedConstructor == staticOption
    }

    /**
     * Drops only the reference; baseParametersPanel keeps its contents, and the next constructor
     * selection builds a new panel.
     */
    fun clear() {
        parametersPanel = null
    }

    /**
     * Validates the combo box first, then the parameters panel, each only if present.
     */
    override fun revalidate() {
        comboBoxValidation?.revalidate()
        parametersPanel?.revalidate()
    }

    private fun isConstructorPackagePrivateAndOutsidePackage(constructor: PsiMethod): Boolean {
        // Assumes the constructor has a containing class.
        val classPackage = PsiUtil.getPackageName(constructor.containingClass!!)
        return when {
            // Only constructors without public, private or protected modifiers can be excluded
            // here; for example, class package "a.b" against class model package "a.c" excludes
            // it, and a null classModel also differs.
            constructor.hasModifierProperty(PsiModifier.PUBLIC) -> false
            constructor.hasModifierProperty(PsiModifier.PRIVATE) -> false
            constructor.hasModifierProperty(PsiModifier.PROTECTED) -> false
            else -> manager.classModel?.packageName != classPackage
        }
    }

    override fun repopulate() {
    }
}
