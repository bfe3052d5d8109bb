/*
 * Builds the form where a user picks a factory class, then a constructor or a static entry point,
 * then the method whose return value becomes a value's content. When the reference value already
 * holds a static-method or new-instance content, its class, method and parameters pre-fill the
 * form. Choosing a class resolves it through ProjectClasses and calls loadClass, which passes it
 * to both selection panels. The constructor panel's callbacks switch the method panel between
 * static and instance methods, and the method panel's callback records the chosen method. Once
 * isFilled holds, methodReturnContent turns the choices into a Content.
 */
package ai.ixnevio.unit.plugin.ui.testcode.stub

import ai.ixnevio.core.extractor.input.exercised.ParameterExercised
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.core.extractor.input.value.content.Content
import ai.ixnevio.core.extractor.input.value.content.MethodReturnContentFromNewInstance
import ai.ixnevio.core.extractor.input.value.content.StaticMethodReturnContent
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.component.input.searchable.SPSearchableTextField
import ai.ixnevio.unit.plugin.ui.component.input.searchable.inheritance.InheritanceSearchableBehavior
import ai.ixnevio.unit.plugin.ui.component.label.SPLabel
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import ai.ixnevio.unit.plugin.ui.testcode.input.Actions
import ai.ixnevio.unit.plugin.ui.testcode.stub.method.ConstructorSelectionPanel
import ai.ixnevio.unit.plugin.ui.testcode.stub.method.MethodSelectionPanel
import ai.ixnevio.unit.plugin.ui.utils.ProjectClasses

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel

import javax.swing.JComponent

class FactoryMethodInputPanel(
    val project: Project,
    private val parentDisposable: Disposable,
    manager: TestGenerationManager,
    private val parentPanel: IxnevioComponent,
    private val targetClass: String,
    private val referenceValue: Value,
    actions: Actions,
    stackInputParameters: StackInputParameters,
) : IxnevioComponent {

    internal var projectClasses = ProjectClasses(project)
    /**
     * Field initializers run in declaration order, so this must be set before methodSelectionPanel
     * reads it.
     */
    private var currentPanel: IxnevioComponent = this
    private var basePanel: DialogPanel? = null
    /**
     * Seeded with the stored method name and parameters, which are null when the content is of
     * neither supported kind; its callback stores the picked method and relayouts the parent.
     */
    internal val methodSelectionPanel = MethodSelectionPanel(
        project, parentDisposable, manager, currentPanel, referenceValue.valueType,
        getContentMethodName(), getContentMethodParameters(), actions, stackInputParameters
    ) { selectedMethod -> this.selectedMethod = selectedMethod; parentPanel.revalidate() }
    /**
     * Constructor parameters are null for static content; the second flag reports whether the
     * stored content was a static-method return, and the two method references switch the method
     * panel's mode.
     */
    internal val constructorSelectionPanel = ConstructorSelectionPanel(
        parentDisposable, manager, parentPanel, getContentConstructorParameters(), actions, stackInputParameters,
        true, contentAsStaticMethodReturn() != null, false,
    ::staticMethodSelected, ::constructorSelected)

    internal var textField: SPSearchableTextField? = null
    private var selectedClass: PsiClass? = null
    private var selectedMethod: PsiMethod? = null

    /**
     * Each access builds a new DialogPanel and replaces basePanel and textField, so the
     * dirty-state calls reach only the latest text field.
     */
    override val component: DialogPanel get() {
        val contentTarget = getContentTarget()
        basePanel = panel {
            row { cell(SPLabel(IxnevioBundle.message("factory_class"))) }
            row {
                // The chosen class is resolved later on the UI thread inside a read action
                textField = SPSearchableTextField(contentTarget,
                    InheritanceSearchableBehavior(project, "java.lang.Object",true),
                    { ApplicationManager.getApplication().invokeLater {
                        ApplicationManager.getApplication().runReadAction {
                            // The resolved class comes back through loadClass, the same path used
                            // for pre-filled content.
                            projectClasses.getClass(
                                it,
                                ::loadClass
                            )
                        }
                    }
                })
                cell(textField as JComponent).align(AlignX.FILL)
            }.bottomGap(BottomGap.SMALL)
            row { cell(constructorSelectionPanel.component).align(AlignX.FILL) }
            row { cell(methodSelectionPanel.component).align(AlignX.FILL) }
        }
        // Resolves the stored target straight away, so the selection panels show the saved class
        // without waiting for user input.
        if (referenceValue.content != null) { projectClasses.getClass(contentTarget, ::loadClass) }
        return basePanel!!
    }

    /**
     * The text field exists only after component has been read, so before that only the two
     * selection panels are marked.
     */
    fun makeDirty() {
        textField?.makeDirty()
        constructorSelectionPanel.makeDirty()
        methodSelectionPanel.makeDirty()
    }

    fun clearDirty() {
        textField?.clearDirty()
        constructorSelectionPanel.clearDirty()
        methodSelectionPanel.clearDirty()
    }

    /**
     * A null class is passed on as well, so both panels reset to having no class.
     */
    internal fun loadClass(psiClass: PsiClass?) {
        selectedClass = psiClass
        methodSelectionPanel.newClassSelected(selectedClass)
        constructorSelectionPanel.newClassSelected(selectedClass)
        parentPanel.revalidate()
    }

    /**
     * A constructor means the factory method is called on a new instance, so only instance methods
     * are offered.
     */
    internal fun constructorSelected() {
        methodSelectionPanel.setVisible(true)
        methodSelectionPanel.selectInstanceMethods()
        parentPanel.revalidate()
    }

    internal fun staticMethodSelected() {
        methodSelectionPanel.setVisible(true)
        methodSelectionPanel.selectStaticMethods()
        parentPanel.revalidate()
    }

    /**
     * The method choice is not checked here and counts only through
     * methodSelectionPanel.isFilled().
     */
    fun isFilled() =
        selectedClass != null && constructorSelectionPanel.isFilled() && methodSelectionPanel.isFilled()

    /**
     * Throws if no class or method was chosen. For example, with static chosen, class a.B and
     * method make, the result is StaticMethodReturnContent("a.B", "make", params); otherwise the
     * constructor parameters are added.
     */
    fun methodReturnContent(): Content =
        if (constructorSelectionPanel.isStatic()) StaticMethodReturnContent(selectedClass!!.qualifiedName,
            selectedMethod!!.name, methodSelectionPanel.getParameters())
        else MethodReturnContentFromNewInstance(selectedClass!!.qualifiedName,
            constructorSelectionPanel.getParameters(), selectedMethod!!.name, methodSelectionPanel.getParameters())

    private fun isMethodReturn() =
        referenceValue.content != null && referenceValue.content is MethodReturnContentFromNewInstance

    private fun isStaticMethodReturn() =
        referenceValue.content != null && referenceValue.content is StaticMethodReturnContent

    private fun contentAsMethodReturn(): MethodReturnContentFromNewInstance? =
        if (isMethodReturn()) referenceValue.content as MethodReturnContentFromNewInstance else null

    private fun contentAsStaticMethodReturn(): StaticMethodReturnContent? =
        if (isStaticMethodReturn()) referenceValue.content as StaticMethodReturnContent else null

    /**
     * The !! cannot fail because the static check has just passed; content of any other kind
     * yields null.
     */
    private fun getContentTarget(): String? =
        if (isStaticMethodReturn()) contentAsStaticMethodReturn()!!.target
        else contentAsMethodReturn()?.target

    private fun getContentMethodName(): String? =
        if (isStaticMethodReturn()) contentAsStaticMethodReturn()!!.method
        else contentAsMethodReturn()?.method

    private fun getContentMethodParameters(): List<ParameterExercised>? =
        if (isStaticMethodReturn()) contentAsStaticMethodReturn()!!.parameters
        else contentAsMethodReturn()?.parameters

    /**
     * Static content has no constructor, so null is passed and the constructor panel gets no
     * pre-filled parameters.
     */
    private fun getContentConstructorParameters(): List<ParameterExercised>? =
        if (isStaticMethodReturn()) null else contentAsMethodReturn()?.constructorParameters

    override fun revalidate() { parentPanel.revalidate() }

    /**
     * Does nothing; the sub-panels are filled when a class is loaded.
     */
    override fun repopulate() {}

    /**
     * Only the constructor selection is cleared; the chosen class and method stay.
     */
    fun clear() { constructorSelectionPanel.clear() }
}
