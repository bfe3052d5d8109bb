/*
 * Lets the user pick a method of the selected class whose return type fits a reference type, then
 * shows a parameters panel for the chosen method. Choosing a class with newClassSelected clears
 * the old state, and selectInstanceMethods or selectStaticMethods then builds a combo box of
 * matching methods. The options are filled in a callback from ProjectClasses once the subclasses
 * and implementations of referenceType are known. Each selection goes through newMethodSelected,
 * which builds a ParametersPanel and reports the method through methodSelectedCallback. Dirty
 * state and revalidation are passed down to the combo box validation and the parameters panel, and
 * up to parentPanel.
 */
package ai.ixnevio.unit.plugin.ui.testcode.stub.method

import ai.ixnevio.core.common.util.ClassUtil
import ai.ixnevio.core.extractor.input.exercised.ParameterExercised
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.component.input.SPBasicComboBox
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import ai.ixnevio.unit.plugin.ui.testcode.input.Actions
import ai.ixnevio.unit.plugin.ui.testcode.stub.ParametersPanel
import ai.ixnevio.unit.plugin.ui.utils.ClassInfo
import ai.ixnevio.unit.plugin.ui.utils.MethodInfo
import ai.ixnevio.unit.plugin.ui.utils.ParameterInfo
import ai.ixnevio.unit.plugin.ui.utils.ProjectClasses
import ai.ixnevio.unit.plugin.validation.ComponentValidation
import ai.ixnevio.unit.plugin.validation.DirtyState
import ai.ixnevio.unit.plugin.validation.rules.dirtyComboBoxNoOptionsToSelectValidator

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiParameterList
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.panel

import java.awt.BorderLayout
import javax.swing.DefaultComboBoxModel

class MethodSelectionPanel(val project: Project,
                           private val parentDisposable: Disposable,
                           val manager: TestGenerationManager,
                           private val parentPanel: IxnevioComponent,
                           private val referenceType: String,
                           private val methodName: String?,
                           private val referenceParameters: List<ParameterExercised>?,
                           private val actions: Actions,
                           private val stackInputParameters: StackInputParameters,
                           private val methodSelectedCallback: (PsiMethod) -> Unit) : ObjectSelectionPanel() {
    private val methodsPanel = this
    /**
     * Kept index-aligned with methodsMetadata: newMethodSelected finds a position in
     * methodsMetadata and uses that same position here.
     */
    private var methodOptions: List<PsiMethod> = listOf()
    private var methodsMetadata = listOf<MethodInfo>()
    private var selectedMethod: PsiMethod? = null
    private var comboBoxMethods: SPBasicComboBox<String>? = null
    private var comboBoxValidation: ComponentValidation? = null
    /**
     * Starts clean, so the no-options rule on the combo box stays quiet until makeDirty is called.
     */
    private val dirtyState = DirtyState(false)

    /**
     * Chooses which methods the combo box offers: true keeps only static methods, false keeps only
     * non-static ones.
     */
    private var static = false

    /**
     * Drops the selected method and empties both panels, so a method from the previous class can
     * never stay selected.
     */
    fun newClassSelected(selectedClass: PsiClass?) {
        this.selectedClass = selectedClass
        selectedMethod = null
        basePanel!!.removeAll()
        basePanel!!.isVisible = false
        baseParametersPanel!!.removeAll()
        baseParametersPanel!!.isVisible = false
        parametersPanel = null
    }

    fun setVisible(visible: Boolean) {
        basePanel!!.isVisible = visible
    }

    /**
     * Does nothing until a class has been chosen, because addMethodOptionsToComboBox reads
     * selectedClass with a non-null assertion.
     */
    fun selectInstanceMethods() {
        if (selectedClass != null) {
            this.static = false
            createBasePanel()
        }
    }

    fun selectStaticMethods() {
        if (selectedClass != null) {
            this.static = true
            createBasePanel()
        }
    }

    private fun createBasePanel() {
        basePanel!!.removeAll()

        // Each call builds a new combo box and validation, replacing the ones from any earlier
        // static or instance choice.
        val methodsPanel = createMethodsPanel()
        basePanel!!.add(methodsPanel, BorderLayout.CENTER)

        basePanel!!.revalidate()
        currentPanel?.revalidate()
    }

    private fun createMethodsPanel(): DialogPanel {
        val createdPanel: DialogPanel = panel {
            row {
                comboBoxMethods = cell(SPBasicComboBox<String>(false))
                    .label("Method", LabelPosition.TOP)
                    .align(AlignX.FILL)
                    .applyToComponent { addMethodOptionsToComboBox(this) }
                    .component
            }
        }

        // The validation is bound to the combo box that the panel builder above has just assigned.
        val rules = listOf(dirtyComboBoxNoOptionsToSelectValidator(dirtyState))
        comboBoxValidation = ComponentValidation(comboBoxMethods!!, rules)

        return createdPanel
    }

    private fun addMethodOptionsToComboBox(comboBox: SPBasicComboBox<String>) {
        val methods: List<PsiMethod> = selectedClass!!.methods.filter {
            if (static) {
                it.modifierList.hasModifierProperty("static")
            }
            else {
                !it.modifierList.hasModifierProperty("static")
            }
        }

        // Constructors are removed separately, because the static filter above does not exclude
        // them.
        val methodsNoConstructors = methods.filterNot { it.isConstructor }

        val projectClasses = ProjectClasses(project)
        val baseClassInfo = listOf(referenceType).map { ClassInfo(it, includeChildren = true, includeInterfaces = true, includeAll = false) }

        // Options are filled only when this callback runs, so the combo box can appear briefly
        // before it has any items. The first list in returnedTypes belongs to the single ClassInfo
        // passed in.
        projectClasses.getAllClassesInheritsFrom(baseClassInfo) { returnedTypes ->
            val childReferenceTypes = returnedTypes[0].toMutableList()
            val validMethods = filterValidMethods(methodsNoConstructors, childReferenceTypes)
            methodOptions = validMethods
            val methodsMetadata = getMethodOptions(validMethods)

            buildComboBoxOptions(comboBox, methodsMetadata)
        }
    }

    private fun buildComboBoxOptions(comboBox: SPBasicComboBox<String>, methodsMetadata: List<MethodInfo>) {
        this.methodsMetadata = methodsMetadata
        // Parameter names are joined with commas, and a null name becomes empty, so names "a" and
        // null give "a,". This must equal MethodInfo.parameterNames for a stored method to be
        // selected again.
        val referenceParameterNames = referenceParameters?.joinToString(",") { it.name ?: "" }

        val options = methodsMetadata.map { it.signature }
        // The check uses methodOptions and not options, and relies on getMethodOptions giving one
        // entry per valid method.
        if (methodOptions.isNotEmpty()) {
            comboBox.model = DefaultComboBoxModel(options.toTypedArray())

            // A null methodName matches any name, so only the parameter names decide the match. If
            // nothing matches, index is -1 and the first method is selected.
            val index = methodsMetadata.indexOfFirst { method ->
                (methodName == null || method.methodName == methodName) &&
                        method.parameterNames == referenceParameterNames
            }
            comboBox.selectedIndex = if (index > -1) index else 0   // select stored value or the first one

            // The listener is added after selectedIndex is set, so the preselection does not fire
            // it. The explicit call below handles the first selection instead.
            comboBox.whenItemSelected {
                newMethodSelected(it)
            }
            val selectedItem = comboBox.selectedItem as String
            newMethodSelected(selectedItem)
        } else {
            // The placeholder text is only shown in the combo box. selectedMethod stays null, so
            // isFilled returns false.
            comboBox.model = DefaultComboBoxModel(arrayOf("There are no options to select"))
            selectedMethod = null
            baseParametersPanel!!.removeAll()
            baseParametersPanel!!.isVisible = false
            parametersPanel = null
        }

        comboBox.revalidate()
        methodsPanel.revalidate()
    }

    private fun filterValidMethods(methods: List<PsiMethod>, referenceTypes: List<String>): List<PsiMethod> {
        return methods.filter { method ->
            val returnTypeElement = method.returnTypeElement
            val methodReturnType = returnTypeElement?.type?.canonicalText
            // A method with no return type element, such as a constructor, is never kept.
            var typeValid = methodReturnType != null
            if (methodReturnType != null) {
                // The return type is reduced to the key from extractClassAndGeneric, then its
                // array mark is removed, before it is looked up among the names returned for the
                // reference type.
                var returnType = ClassUtil.extractClassAndGeneric(methodReturnType)!!.key as String
                returnType = ClassUtil.removeArrayMark(returnType)
                typeValid = referenceTypes.contains(returnType)
            }
            typeValid
        }
    }

    private fun newMethodSelected(selectedMethod: String) {
        // Signatures are assumed to be unique. The first match decides the position used in both
        // parallel lists.
        val position = methodsMetadata.indexOfFirst { it.signature == selectedMethod }
        val methodMetadata = methodsMetadata[position]

        val method = methodOptions[position]
        val previousMethod = this.selectedMethod
        this.selectedMethod = method
        this.selectMethodMetadata = methodMetadata
        val parametersInfo = method.parameterList.extractNameAndType()

        // If the same method is picked again while a panel exists, the existing ParametersPanel is
        // kept, so values already entered are not lost.
        if (parametersPanel == null || previousMethod != this.selectedMethod) {
            baseParametersPanel!!.isVisible = true
            baseParametersPanel!!.removeAll()
            this.parametersPanel = ParametersPanel(parentDisposable,
                    methodsPanel, parametersInfo, referenceParameters, actions, manager, stackInputParameters)
            // A newly built panel starts clean, so it is marked dirty here to show the same
            // validation errors as the rest of the form.
            if (dirtyState.isDirty()) {
                parametersPanel!!.makeDirty()
            }
            // The component is added on a later event-dispatch pass, but the callback below runs
            // right away, before the panel is visible.
            ApplicationManager.getApplication().invokeLater {
                baseParametersPanel!!.add(parametersPanel!!.component, BorderLayout.CENTER)
                baseParametersPanel!!.revalidate()
            }

            methodSelectedCallback(this.selectedMethod!!)
        }

        methodsPanel.revalidate()
    }

    private var selectMethodMetadata: MethodInfo? = null

    private fun PsiParameterList.extractNameAndType(): List<ParameterInfo> {
        return this.parameters.map {
            ParameterInfo(name = it.name,
                    type = it.type.canonicalText
            )
        }
    }

    /**
     * Marks this panel and its parameters panel dirty, then revalidates, so empty required fields
     * start reporting errors.
     */
    fun makeDirty() {
        dirtyState.makeDirty()
        parametersPanel?.makeDirty()
        revalidate()
    }

    fun clearDirty() {
        dirtyState.clearDirty()
        parametersPanel?.clearDirty()
        revalidate()
    }

    /**
     * True only when a method is selected, a parameters panel exists, and that panel reports
     * itself filled.
     */
    fun isFilled(): Boolean {
        if (selectedMethod != null && parametersPanel != null) {
            if (parametersPanel!!.isFilled()) {
                return true
            }
        }
        return false
    }

    /**
     * Revalidates from the inside out: the combo box first, then the current and parameters
     * panels, and parentPanel last so it sees their updated state.
     */
    override fun revalidate() {
        comboBoxValidation?.revalidate()
        currentPanel?.revalidate()
        parametersPanel?.revalidate()
        parentPanel.revalidate()
    }

    /**
     * Does nothing; the method list is rebuilt only through selectInstanceMethods or
     * selectStaticMethods.
     */
    override fun repopulate() { }
}
