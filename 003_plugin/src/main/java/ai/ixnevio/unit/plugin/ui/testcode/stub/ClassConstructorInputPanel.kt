/*
 * Builds a form that picks a class to instantiate and the constructor to call, pre-filled from an
 * existing reference value. A searchable field, whose search behaviour is built from targetClass,
 * passes the chosen name through a ProjectClasses lookup to loadClass. loadClass stores the
 * PsiClass and hands it to a ConstructorSelectionPanel created once per instance. Together they
 * produce a NewInstanceContent, and the dirty, clear and revalidate calls are forwarded to the
 * children.
 */
package ai.ixnevio.unit.plugin.ui.testcode.stub

import ai.ixnevio.core.extractor.input.exercised.ParameterExercised
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.core.extractor.input.value.content.CollectionContent
import ai.ixnevio.core.extractor.input.value.content.NewInstanceContent
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.component.input.searchable.SPSearchableTextField
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import ai.ixnevio.unit.plugin.ui.testcode.input.Actions
import ai.ixnevio.unit.plugin.ui.testcode.stub.method.ConstructorSelectionPanel
import ai.ixnevio.unit.plugin.ui.utils.ProjectClasses

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.psi.PsiClass
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel

import ai.ixnevio.unit.plugin.ui.component.input.searchable.inheritance.InheritanceSearchableBehavior

class ClassConstructorInputPanel(
    private val project: Project,
    parentDisposable: Disposable,
    manager: TestGenerationManager,
    private val parentPanel: IxnevioComponent,
    private val targetClass: String,
    private val referenceValue: Value,
    actions: Actions,
    stackInputParameters: StackInputParameters,
    useDefaultConstructor: Boolean = false
): IxnevioComponent {

    private var projectClasses = ProjectClasses(project)
    /**
     * Property initialisers run in declaration order, so this must stay above
     * constructorSelectionPanel, which receives it as its parent component.
     */
    private var currentPanel: IxnevioComponent = this
    private var basePanel: DialogPanel? = null
    private var textField: SPSearchableTextField? = null

    /**
     * contentParameters() is evaluated once here, so the initial constructor arguments come from
     * referenceValue; the trailing callback revalidates only parentPanel.
     */
    private val constructorSelectionPanel = ConstructorSelectionPanel(
        parentDisposable, manager,currentPanel, contentParameters(), actions, stackInputParameters, useDefaultConstructor, ) {
        parentPanel.revalidate()
    }

    private var  selectedClass: PsiClass? = null

    /**
     * Each read builds a new DialogPanel and a new text field, overwriting basePanel and
     * textField, while the same constructor panel component is added again.
     */
    override val component: DialogPanel get() {

        val targetContent = contentTarget()

        basePanel = panel {

            row {
                label("Class")
            }

            row {
                // The search is scoped by targetClass, the declared target type.
                textField = SPSearchableTextField(targetContent,
                    InheritanceSearchableBehavior(
                        project,
                        targetClass
                    ),
                    { selectedItem: String? ->
                        // Schedule the UI update on the EDT
                        ApplicationManager.getApplication().invokeLater {
                            // Ensure this part runs within a read action
                            ApplicationManager.getApplication().runReadAction {
                                projectClasses.getClass(selectedItem, ::loadClass)
                            }
                        }
                    }
                )

                cell(textField!!).align(AlignX.FILL)

            }.bottomGap(BottomGap.SMALL)

            row {
                cell(constructorSelectionPanel.component).align(AlignX.FILL)
            }
        }

        // Loads the class named by the reference value right away, so the constructor panel shows
        // the existing choice; other content kinds give null, and nothing is selected until the
        // user picks a class.
        if(targetContent != null){
            projectClasses.getClass(targetContent, ::loadClass)
        }
        return basePanel!!
    }

    /**
     * A null class is passed on too, which keeps isFilled false.
     */
    private fun loadClass(psiClass: PsiClass?) {
        selectedClass = psiClass
            constructorSelectionPanel.newClassSelected(selectedClass)
    }

    fun isFilled(): Boolean {
        return selectedClass != null && constructorSelectionPanel.isFilled()
    }

    /**
     * Call only after isFilled returns true, otherwise the forced unwrap of selectedClass throws.
     */
    fun newInstanceContent(): NewInstanceContent {
        return NewInstanceContent(
            selectedClass!!.qualifiedName,
            constructorSelectionPanel.getParameters()
        )
    }



    /**
     * Only NewInstanceContent and CollectionContent carry parameters; any other content yields an
     * empty list.
     */
    private fun contentParameters(): List<ParameterExercised> {

        val content = referenceValue.content

        return if(content is NewInstanceContent){
            content.parameters
        }
        else if(content is CollectionContent){
            content.parameters
        }
        else {
            listOf()
        }
    }

    /**
     * Mirrors contentParameters: the target name of either content kind, or null for anything
     * else.
     */
    private fun contentTarget(): String? {

        val content = referenceValue.content

        return if(content is NewInstanceContent){
            content.target
        }
        else if(content is CollectionContent){
            content.target
        }
        else {
            null
        }
    }


    /**
     * The child panel is revalidated before the parent so the parent lays out updated content.
     */
    override fun revalidate() {
        constructorSelectionPanel.revalidate()
        parentPanel.revalidate()
    }

    override fun repopulate() {
    }

    /**
     * Only the constructor panel is reset; selectedClass and the text field keep their values.
     */
    fun clear() {
        constructorSelectionPanel.clear()
    }

    fun makeDirty() {
        textField?.makeDirty()
        constructorSelectionPanel.makeDirty()
    }

    fun clearDirty() {
        textField?.clearDirty()
        constructorSelectionPanel.clearDirty()
    }

}
