/*
 * Base for Swing panels that edit one value in a test-generation input tree, where each nested
 * value opens as a new panel and returns to the previous one. The constructor resolves the
 * reference parameter and value through StackInputParameters, gathers the related input parameters
 * (copying sibling items when the parent is a collection), keeps a copied snapshot of them, and
 * adds listeners that push each value change to every value with the same uuid. Subclasses supply
 * the instruction and info panels and the validate, save and mark-dirty hooks. continueAction and
 * backAction run those hooks and swap the root content back to the previous panel.
 */
package ai.ixnevio.unit.plugin.ui.testcode.base

import ai.ixnevio.core.common.util.ClassUtil
import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.core.extractor.input.parameter.InputParameterType
import ai.ixnevio.core.extractor.input.value.IxnevioType
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import ai.ixnevio.unit.plugin.ui.testcode.MethodPathContext
import ai.ixnevio.unit.plugin.ui.testcode.component.ConfirmationDialogBackButton
import ai.ixnevio.unit.plugin.ui.testcode.input.Actions
import ai.ixnevio.unit.plugin.ui.testcode.input.ReferenceValue

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.panels.VerticalLayout

import java.awt.BorderLayout

import javax.swing.JPanel
import javax.swing.JScrollPane

abstract class BasePanel(
    val project: Project,
    private val parentDisposable: Disposable,
    val manager: TestGenerationManager,
    val context: MethodPathContext,
    private val objectNavigationStack: List<String>,
    referenceInputParameter: InputParameter?,
    baseValue: Value?,
    protected val parentValue: Value?,
    private val rootContentPanel: IxnevioComponent,
    private val previousPanel: IxnevioComponent,
    val stackInputParameters: StackInputParameters,
) : IxnevioComponent {

    protected var initRelatedInputParameters = listOf<InputParameter>()
    protected var relatedInputParameters = mutableListOf<InputParameter>()
    /**
     * Maps each original sibling parameter of the parent collection to its fresh copy. It stays
     * empty when the parent is not a collection.
     */
    protected var relatedInputParametersCollectionUuid: Map<InputParameter, InputParameter> = mapOf()
    protected val referenceInputParameter: InputParameter?
    protected val referenceValue: Value?

    init {
        // Sibling items of the parent collection get copies, unless the base value is already one of them
        relatedInputParametersCollectionUuid = if (parentIsCollection()) {
            val map =
                stackInputParameters.getOriginalInputParametersByCollectionUuid(parentValue!!.uuid)
            // If the base value is itself one of the collection's items, no sibling copies are
            // made.
            val itsSelf = map.any { baseValue != null && it.value.uuid == baseValue.uuid }
            if (itsSelf) {
                mapOf()
            } else {
                map
                    .filter {
                        // A null baseValue lets nothing through, so the map is empty. Parameters
                        // with copiedFrom set are already copies and are skipped.
                        baseValue != null &&
                                it.value.uuid != baseValue.uuid && it.copiedFrom == null
                    }
                    .associateWith { it.copy() }
            }
        } else {
            mapOf()
        }

        val currentInputParameters = stackInputParameters.getCurrentParameters()

        // Returns the resolved parameter and value as a pair. If nothing resolves, the panel
        // cannot be built and construction throws.
        val rootParameter = stackInputParameters.getFromRoot(referenceInputParameter, baseValue)
            ?: throw RuntimeException("Invalid root")
        val (currentInputParameter, extractedCurrentValue) = rootParameter

        val currentValue = ReferenceValue(stackInputParameters, extractedCurrentValue)

        this.referenceInputParameter = currentInputParameter
        this.referenceValue = currentValue.value

        val inputParametersCurrentExecution =
            stackInputParameters.getCurrentExecutionInputParametersByUuid(baseValue?.uuid)

        // Related parameters are those of the current execution for baseValue's uuid, plus the
        // sibling copies.
        relatedInputParameters.addAll(inputParametersCurrentExecution + relatedInputParametersCollectionUuid.values)

        // Inside init this name refers to the constructor argument, not the property resolved from
        // root. An INTERNAL argument whose value equals the resolved reference value becomes the
        // only related parameter.
        if (referenceInputParameter != null &&
            referenceInputParameter.type == InputParameterType.INTERNAL &&
            referenceInputParameter.value == this.referenceValue
        ) {
            relatedInputParameters.clear()
            relatedInputParameters.add(referenceInputParameter)
        }

        // Copies are taken only after the list is final, so later edits to relatedInputParameters
        // do not change this list.
        initRelatedInputParameters = relatedInputParameters.map { it.copy() }

        // Keep values sharing the same uuid in sync when one of them changes
        val allValues = currentInputParameters.map { it.getAllValues() }.flatten()
        allValues.forEach {
            // When a value changes, every value with the same non-null uuid, including the changed
            // one, copies from it. This needs manager.lastUsedClassLoader to be set before any
            // change fires, or the !! throws.
            it.addValueListener { new, _, _ ->
                allValues
                    .filter { value -> value.uuid != null }
                    .filter { value -> value.uuid == new.uuid }
                    .forEach { value ->
                        val classLoader = manager.lastUsedClassLoader!!
                        value.copy(classLoader.get(), new)
                    }
            }
        }
    }

    /**
     * Actions receives this panel as the one to return to, together with the extended navigation
     * path.
     */
    protected fun createActions(newObjectNavigationStack: List<String>): Actions {
        return Actions(
            project,
            parentDisposable,
            manager,
            context,
            rootContentPanel,
            this,
            newObjectNavigationStack,
            stackInputParameters
        )
    }

    protected fun createObjectStack(): List<String> {

        val newObjectNavigationStack = objectNavigationStack.toMutableList()

        // Without a reference parameter, the path is returned unchanged.
        if (referenceInputParameter == null) {
            return objectNavigationStack
        }

        // The first matching branch wins. A RESULT parameter whose value is the reference adds
        // "result". Any other parameter named x whose value is the reference adds "x". A
        // collection parameter whose item is of type Foo adds "collection item (Foo)". If no
        // branch matches, the path is returned as a copy with nothing added.
        if (referenceValue == null && referenceInputParameter.type == InputParameterType.INTERNAL) {
            newObjectNavigationStack.add("internal method")
        } else if (referenceValue != null && referenceInputParameter.type == InputParameterType.INTERNAL) {
            newObjectNavigationStack.add(ClassUtil.extractClassName(referenceValue.valueType))
        } else if (referenceValue == referenceInputParameter.value &&
            referenceInputParameter.type == InputParameterType.RESULT
        ) {
            newObjectNavigationStack.add("result")
        } else if (referenceValue == referenceInputParameter.value) {
            newObjectNavigationStack.add(referenceInputParameter.name)
        } else if (referenceInputParameter.methodExercised != null &&
            referenceValue == referenceInputParameter.methodExercised?.returnValue
        ) {
            newObjectNavigationStack.add("return ${ClassUtil.extractClassName(referenceInputParameter.methodExercised.returnValue.valueType)}")
        } else if (referenceInputParameter.value.ixnevioType == IxnevioType.COLLECTION) {
            newObjectNavigationStack.add("collection item (${ClassUtil.extractClassName(referenceValue?.valueType)})")
        }

        return newObjectNavigationStack
    }

    /**
     * This assumes the current panel is child 0 of the root content. The previous panel is
     * repopulated before it is re-added, so it shows the edits saved by continueCall.
     */
    protected fun returnPreviousPanel() {
        val panel = rootContentPanel.component
        panel.remove(0)
        previousPanel.repopulate()
        panel.add(previousPanel.component)
        panel.updateUI()
        previousPanel.revalidate()
    }

    protected fun extractGenerics(type: String): Pair<String, String> {
        val genericsType = ClassUtil.extractFullGenerics(type)

        // Missing type arguments default to java.lang.Object. If extractFullGenerics returns only
        // [A], the result is (A, java.lang.Object).
        val keyType = if (genericsType.size >= 1) {
            genericsType[0]
        } else {
            "java.lang.Object"
        }

        val contentType = if (genericsType.size >= 2) {
            genericsType[1]
        } else {
            "java.lang.Object"
        }
        return keyType to contentType
    }

    /**
     * Returns the outer scroll pane for display and the inner vertical panel, so subclasses can
     * add rows below the info panel.
     */
    protected fun createMainScrollPane(): Pair<JScrollPane, JPanel> {
        val mainPanel = JPanel(VerticalLayout(0))

        val mockPanel = DialogPanel(BorderLayout())
        val contentScrollPane = ScrollPaneFactory.createScrollPane(mockPanel, true)
        contentScrollPane.verticalScrollBarPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED
        contentScrollPane.horizontalScrollBarPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED

        mockPanel.add(createInstructionsPanel(), BorderLayout.NORTH)
        mockPanel.add(mainPanel, BorderLayout.CENTER)

        // A null reference value is labelled "internal". Otherwise valueType must be non-null for
        // the !! to pass.
        val s = if (referenceValue == null) {
            "internal"
        } else {
            referenceValue.valueType
        }
        mainPanel.add(createInfoPanel(s!!))

        return contentScrollPane to mainPanel
    }

    /**
     * Saves and goes back only when the input is valid. Otherwise the subclass marks the invalid
     * fields and the panel is revalidated in place.
     */
    protected fun continueAction() {
        if (canContinue()) {
            continueCall()
            returnPreviousPanel()
        } else {
            makeDirty()
            revalidate()
        }
    }

    /**
     * With valid input this saves through continueCall but stays on this panel. Otherwise it
     * returns to the previous panel only after the user confirms, without saving.
     */
    protected fun backAction() {
        if (canContinue()) {
            continueCall()
        } else {
            val confirmDialog = ConfirmationDialogBackButton(project)
            val confirm = confirmDialog.showAndGet()
            if (confirm) {
                returnPreviousPanel()
            }
        }
    }

    /**
     * The constructor uses this check before it dereferences parentValue with !!.
     */
    protected fun parentIsCollection(): Boolean {
        return parentValue != null && parentValue.ixnevioType == IxnevioType.COLLECTION
    }

    abstract fun createInstructionsPanel(): JPanel

    abstract fun createInfoPanel(valueType: String): JPanel

    abstract fun continueCall()

    abstract fun makeDirty()

    abstract fun canContinue(): Boolean

}
