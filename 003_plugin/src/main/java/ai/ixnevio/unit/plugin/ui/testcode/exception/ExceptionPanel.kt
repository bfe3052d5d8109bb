/*
 * Edits a parameter value so that it becomes a newly constructed exception: the user picks an
 * exception class in a searchable text field and then fills in one of its constructors in a
 * constructor selection panel. If the value is already an exception, init resolves its class right
 * away and loads it. A name chosen in the text field is resolved on the UI thread under a read
 * action and passed to loadClass, which forwards the class to the constructor panel. The component
 * getter builds the layout and must run before canContinue, which reads textField. When
 * continuing, continueCall rewrites the value's type and content, notifies stackInputParameters
 * and returns to the previous panel.
 */
package ai.ixnevio.unit.plugin.ui.testcode.exception

import ai.ixnevio.core.extractor.input.exercised.ParameterExercised
import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.core.extractor.input.value.IxnevioType
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.core.extractor.input.value.content.NewInstanceContent
import ai.ixnevio.unit.plugin.error.runtime.CatchError
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.component.input.searchable.SPSearchableTextField
import ai.ixnevio.unit.plugin.ui.component.input.searchable.inheritance.InheritanceSearchableBehavior
import ai.ixnevio.unit.plugin.ui.component.label.SPBoldLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPTitleLabel
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import ai.ixnevio.unit.plugin.ui.testcode.MethodPathContext
import ai.ixnevio.unit.plugin.ui.testcode.base.BasePanel
import ai.ixnevio.unit.plugin.ui.testcode.component.ContinueFooterPanel
import ai.ixnevio.unit.plugin.ui.testcode.component.PathMethodInfoHeaderPanel
import ai.ixnevio.unit.plugin.ui.testcode.stub.method.ConstructorSelectionPanel
import ai.ixnevio.unit.plugin.ui.utils.ProjectClasses

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.psi.PsiClass
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout
import java.awt.Component

import javax.swing.JPanel
import javax.swing.border.CompoundBorder

class ExceptionPanel(
    project: Project,
    parentDisposable: Disposable,
    manager: TestGenerationManager,
    context: MethodPathContext,
    objectNavigationStack: List<String>,
    referenceInputParameter: InputParameter,
    referenceValue: Value,
    parentValue: Value?,
    rootContentPanel: IxnevioComponent,
    previousPanel: IxnevioComponent,
    stackInputParameters: StackInputParameters
) : BasePanel(
    project,
    parentDisposable,
    manager,
    context,
    objectNavigationStack,
    referenceInputParameter,
    referenceValue,
    parentValue,
    rootContentPanel,
    previousPanel,
    stackInputParameters
) {

    /**
     * Refers to the panel itself and must stay declared above constructorSelectionPanel, because
     * property initializers run in order and that initializer passes it as the owner and uses it
     * in the revalidate callback.
     */
    private val current: ExceptionPanel = this
    val projectClasses = ProjectClasses(project)
    /**
     * Stays null until the component getter assigns it.
     */
    private var mainPanel: JPanel? = null
    private var navigationStack: List<String> = emptyList()
    /**
     * The stack is built here, because property initializers run before getComponent assigns
     * navigationStack.
     */
    val constructorSelectionPanel = ConstructorSelectionPanel(
        parentDisposable,
        manager,
        current,
        extractParameters(referenceValue),
        createActions(createObjectStack()),
        stackInputParameters,
        true
    ) { current.revalidate() }
    /**
     * Created again on every read of component.
     */
    private var continuePanel: ContinueFooterPanel? = null
    /**
     * Assigned in createExceptionContentMainPanel, so it is null until component has been read;
     * canContinue dereferences it with !!.
     */
    var textField: SPSearchableTextField? = null
    /**
     * The chosen exception class; getExceptionClass prefers it over the type stored in
     * referenceValue.
     */
    var selectedException: PsiClass? = null
    private val container = DialogPanel(BorderLayout())

    /**
     * Runs after all property initializers above, so constructorSelectionPanel already exists when
     * loadClass notifies it; the !! means an exception type whose class cannot be resolved throws
     * here.
     */
    init {
        if (referenceValue.ixnevioType == IxnevioType.EXCEPTION) {
            ProjectClasses(project).getClass(referenceValue.valueType) {
                loadClass(it!!)
                revalidate()
            }
        }
    }

    /**
     * Each read adds the header, the scroll area and the footer to the same container; mainPanel
     * and navigationStack are assigned before they are used below.
     */
    override val component: DialogPanel get() {
        val (scrollMain, mainPanel) = createMainScrollPane()
        this.mainPanel = mainPanel
        navigationStack = createObjectStack()
        container.add(createPathInfoPanel(navigationStack), BorderLayout.NORTH)
        container.add(scrollMain, BorderLayout.CENTER)

        mainPanel.add(createExceptionContentMainPanel())
        mainPanel.add(createPaddingPanel(constructorSelectionPanel))

        continuePanel = ContinueFooterPanel { continueAction() }
        container.add(continuePanel!!.component, BorderLayout.SOUTH)
        return container
    }

    private fun createPaddingPanel(constructor: ConstructorSelectionPanel): JPanel {
        val panel = panel {
            row {
                cell(constructor.component).align(AlignX.FILL)
            }
        }
        // Two-argument form: no vertical padding and 15 pixels on the left and right.
        val constructorTopAndSideSpaces = JBUI.Borders.empty(0, 15)
        panel.border = constructorTopAndSideSpaces
        return panel
    }

    private fun createExceptionContentMainPanel(): JPanel {
        val exceptionClass = getExceptionClass()
        val panel = panel {
            // Starts with the name from getExceptionClass and searches with java.lang.Exception as
            // its base type, offering loadSuggestedExceptions as suggestions.
            textField = SPSearchableTextField(
                exceptionClass,
                InheritanceSearchableBehavior(
                    project,
                    "java.lang.Exception",
                    suggestValues = loadSuggestedExceptions()
                )
            ) { className ->
                ApplicationManager.getApplication().invokeLater {
                    // The class lookup is deferred to the UI thread and wrapped in a read action,
                    // which PSI access requires.
                    ApplicationManager.getApplication().runReadAction {
                        projectClasses.getClass(className, ::loadClass)
                    }
                }
            }
            row {
                cell(textField!!).align(AlignX.FILL)
            }
        }
        panel.border = JBUI.Borders.empty(10, 15, 15, 15)
        return panel
    }

    /**
     * For example, with no selection and an exception value of type java.io.IOException, the
     * result is java.io.IOException; a non-exception value with no selection gives null.
     */
    private fun getExceptionClass(): String? {
        val exceptionClass = if (selectedException != null)
            selectedException!!.qualifiedName
        else if (referenceValue!!.ixnevioType == IxnevioType.EXCEPTION)
            referenceValue!!.valueType
        else
            null
        return exceptionClass
    }

    /**
     * valueType is ignored; the panel always shows the same bold exception label.
     */
    override fun createInfoPanel(valueType: String): DialogPanel {
        val panel = panel {
            row {
                cell(SPBoldLabel(IxnevioBundle.message("exception")))
            }
        }
        panel.border = JBUI.Borders.empty(10, 20, 15, 10)
        return panel
    }

    override fun createInstructionsPanel(): DialogPanel {
        val panel = panel {
            row {
                cell(SPTitleLabel(IxnevioBundle.message("instructions_upper")))
            }
            row {
                text(getInstructions()).applyToComponent {
                    foreground = JBUI.CurrentTheme.ContextHelp.FOREGROUND
                }
            }
        }

        val bottomLine = IdeBorderFactory.createBorder(SideBorder.BOTTOM)
        val spacesPanel = JBUI.Borders.empty(10, 20, 20, 10)
        // The bottom separator line sits outside the inner padding.
        panel.border = CompoundBorder(bottomLine, spacesPanel)
        return panel
    }

    private fun createPathInfoPanel(navigationStack: List<String>): Component {
        return PathMethodInfoHeaderPanel(context, navigationStack) {
            backAction()
        }.component
    }

    fun getInstructions(): String = "<p>No Instructions</p>"

    /**
     * Updates when the class differs from the current one, or when nothing is selected yet, so
     * passing null while the selection is null still notifies the constructor panel.
     */
    fun loadClass(psiClass: PsiClass?) {
        if (selectedException != psiClass || selectedException == null) {
            selectedException = psiClass

            // The notification is queued and reads selectedException only when it runs, so two
            // quick calls both pass the later class; errors inside it go through
            // CatchError.callWithCatch.
            ApplicationManager.getApplication().invokeLater {
                CatchError.callWithCatch {
                    constructorSelectionPanel.newClassSelected(selectedException)
                }
            }
        }
    }

    /**
     * Load exceptions from previous throws or catch statements
     */
    private fun loadSuggestedExceptions(): List<String> {
        // Ids of the try/catch blocks that surround the parameter; null when there is no reference
        // parameter.
        val tryCatchId = referenceInputParameter?.idsTryCatchBlockSurrounding
        val suggestedExceptions = mutableListOf<String>()

        // previous throws
        val raisedExceptions = referenceInputParameter?.methodExercised?.throwsExceptions ?: emptyList()

        // previous catch
        val previousCatchExceptions = tryCatchId?.map {
            // Each id is looked up in the method of the current path; a null id throws.
            context.method.method.getTryCatchBlockById(it!!)
        }?.map {
            it.catchExceptions
        }?.flatten() ?: emptyList()

        // previous parameter value when it is a fixed exception
        if (referenceValue!!.ixnevioType == IxnevioType.EXCEPTION && referenceValue!!.fixed)
            suggestedExceptions.add(referenceValue!!.valueType)

        // The fixed value comes first, then the method's throws, then the caught types; duplicates
        // are kept, so a fixed IOException that is also thrown appears twice.
        suggestedExceptions.addAll(raisedExceptions)
        suggestedExceptions.addAll(previousCatchExceptions)

        return suggestedExceptions
    }

    /**
     * Only NewInstanceContent carries constructor arguments, which prefill the constructor panel;
     * any other content gives an empty list.
     */
    private fun extractParameters(referenceValue: Value): List<ParameterExercised> {
        val referenceContent = referenceValue.content

        return when (referenceContent) {
            is NewInstanceContent -> referenceContent.parameters!!
            else -> emptyList()
        }
    }

    /**
     * All three must hold: the text is valid, a class is selected, and the constructor panel
     * reports that it is filled.
     */
    override fun canContinue(): Boolean {
        return textField!!.valueIsValid() && selectedException != null && constructorSelectionPanel.isFilled()
    }

    override fun continueCall() {
        referenceValue!!.ixnevioType = IxnevioType.EXCEPTION
        // The previous type is saved before setValueType overwrites it; setValueType needs the
        // manager's last used class loader to be set.
        referenceValue!!.originalValueType = referenceValue!!.valueType
        referenceValue!!.setValueType(
            manager.lastUsedClassLoader!!.get(),
            selectedException!!.qualifiedName
        )
        // The content is replaced by a new instance of the selected class with the arguments from
        // the constructor panel.
        referenceValue!!.content = NewInstanceContent(
            selectedException!!.qualifiedName,
            constructorSelectionPanel.getParameters()
        )

        // The value is marked as updated before listeners are told, so they see the new type and
        // content.
        referenceValue!!.valueUpdated(true)
        stackInputParameters.valueChanged(referenceValue!!)

        // Raising or cancelling is done only when the value belongs to an input parameter.
        if (referenceInputParameter != null)
            stackInputParameters.raiseOrCancelException(referenceInputParameter, referenceValue!!)

        stackInputParameters.updateParent()

        // Navigates back only after the parent has been updated.
        returnPreviousPanel()
    }

    /**
     * Marks both the text field, if it has been built, and the constructor panel.
     */
    override fun makeDirty() {
        textField?.makeDirty()
        constructorSelectionPanel.makeDirty()
    }

    /**
     * Revalidates the outer layout and then the constructor panel.
     */
    override fun revalidate() {
        container.revalidate()
        constructorSelectionPanel.revalidate()
    }

    /**
     * Does nothing, so re-showing the panel does not reset the user's choices.
     */
    override fun repopulate() {
    }
}
