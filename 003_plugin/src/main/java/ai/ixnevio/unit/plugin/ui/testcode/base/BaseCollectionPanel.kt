package ai.ixnevio.unit.plugin.ui.testcode.base

import ai.ixnevio.core.common.util.ClassUtil
import ai.ixnevio.core.common.util.TypeUtil
import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.core.extractor.input.value.IxnevioType
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.core.extractor.input.value.content.ArrayContent
import ai.ixnevio.core.extractor.input.value.content.CollectionContent
import ai.ixnevio.core.extractor.input.value.content.InputStreamContent
import ai.ixnevio.core.extractor.input.value.content.MethodReturnContentFromNewInstance
import ai.ixnevio.core.extractor.input.value.content.PairContent
import ai.ixnevio.core.extractor.input.value.content.StaticMethodReturnContent
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.component.button.action.ButtonAction
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import ai.ixnevio.unit.plugin.ui.testcode.MethodPathContext
import ai.ixnevio.unit.plugin.ui.testcode.collection.KeyValueGrid
import ai.ixnevio.unit.plugin.ui.testcode.collection.SingleValueGrid
import ai.ixnevio.unit.plugin.ui.testcode.component.ContinueFooterPanel
import ai.ixnevio.unit.plugin.ui.testcode.component.PathMethodInfoHeaderPanel
import ai.ixnevio.unit.plugin.ui.testcode.input.ValueInputField
import ai.ixnevio.unit.plugin.ui.testcode.inputStream.MethodValueGrid
import ai.ixnevio.unit.plugin.ui.testcode.stub.ClassConstructorInputPanel
import ai.ixnevio.unit.plugin.ui.testcode.stub.FactoryMethodInputPanel

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout

import javax.swing.ButtonGroup
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.border.CompoundBorder

/**
 * Base class for collection, map, array, and input stream editing panels.
 *
 * Provides shared UI layout, actions, and validation logic for these types.
 * Handles element creation, editing, removal, and type resolution.
 * Delegates type-specific rendering and behavior to concrete subclasses.
 *
 * @constructor Initializes the panel with project context, navigation stack, and initial value.
 */
abstract class BaseCollectionPanel(
    project: Project,
    private val parentDisposable: Disposable,
    manager: TestGenerationManager,
    context: MethodPathContext,
    objectNavigationStack : List<String>,
    referenceInputParameter: InputParameter?,
    referenceValue: Value,
    parentValue: Value?,
    private val customMethodName: List<String>,
    mainContentPanel: IxnevioComponent,
    previousPanel: IxnevioComponent,
    stackInputParameters: StackInputParameters
) : BasePanel(
    project, parentDisposable, manager, context, objectNavigationStack, referenceInputParameter, referenceValue,
    parentValue, mainContentPanel, previousPanel, stackInputParameters
) {

    /**
     * Type name of the collection, including its generic type.
     */
    internal val listType = ClassUtil.typeToString(referenceValue.valueType, referenceValue.genericValueType)

    /**
     * Navigation path shown in the path header.
     */
    private var navigationStack = listOf<String>()

    /**
     * List of editable keys in the collection view, used only when the collection has key-value pairs (e.g., Map).
     */
    protected val elementsKey: MutableList<ValueInputField> = mutableListOf()

    /**
     * Root view panel that hosts all collection-related UI.
     */
    protected var container: JPanel = DialogPanel(BorderLayout())

    /**
     * Current list of content values being edited. Must remain in sync with UI input fields and type expectations.
     */
    protected val elementsContentValues: MutableList<Value> = mutableListOf()

    /**
     * Current list of key values for the collection. Only used when the type supports keyed entries (e.g., Map).
     */
    protected val elementsKeyValues: MutableList<Value> = mutableListOf()

    /**
     * Indicates whether this collection contains key-value pairs (map types).
     * Used to determine which UI layout and behaviors to render for element editing.
     */
    protected val hasKeyAndContent = if (referenceValue.ixnevioType == IxnevioType.COLLECTION) {
        // Throws if no class loader has been recorded yet; this runs during construction for every
        // COLLECTION value. A type counts as keyed when it is a Map subtype under that loader, or
        // is a Map interface itself.
        val lastUsedClassLoader = manager.lastUsedClassLoader!!
        TypeUtil(lastUsedClassLoader.get()).isMapSubType(referenceValue.valueType) ||
                TypeUtil.isMapInterface(referenceValue.valueType)
    } else false

    /**
     * Panel that renders the editable collection entries.
     * Shows a key-value grid for keyed types and a single value grid otherwise.
     * Rebuilt as elements are added or removed.
     */
    protected var elementsValuesPanel = DialogPanel()

    /**
     * Button that adds a new value to the collection. Hidden when the factory creation mode is selected.
     */
    protected var addButton: JButton? = null

    /**
     * Footer panel containing the Continue button.
     */
    protected var continuePanel : ContinueFooterPanel? = null

    /**
     * List of editable content entries in the collection view. Always shown regardless of whether the collection
     * uses keys or not.
     */
    protected val elementsContent:  MutableList<ValueInputField> = mutableListOf()

    /**
     * UI panel for selecting or editing the constructor used to instantiate this collection.
     * Shown when the creation mode is set to constructor-based.
     */
    protected lateinit var constructorPanel : ClassConstructorInputPanel

    /**
     * UI panel for selecting or editing the factory method used to instantiate this collection.
     * Shown when the creation mode is set to factory-based.
     */
    protected lateinit var factoryPanel : FactoryMethodInputPanel

    /**
     * UI radio button for the default creation strategy.
     * Represents the simplest collection initialization mode.
     */
    protected var defaultRadioOption : JBRadioButton? = null

    /**
     * UI radio button for the constructor-based collection creation strategy.
     * Enables users to provide constructor parameters.
     */
    protected var constructorRadioOption : JBRadioButton? = null

    /**
     * UI radio button for the factory-based collection creation strategy.
     * Enables usage of custom factory methods for building the collection.
     */
    protected var factoryRadioOption : JBRadioButton? = null

    /**
     * Panel that hosts the creation parameters UI for this collection.
     * Dynamically updated when the user switches between default, constructor, and factory creation strategies.
     */
    protected lateinit var creationParametersPanel : DialogPanel

    /**
     * Entry point to initialize the collection editor UI: path header, creation mode options,
     * element panels and the continue footer.
     */
    fun populate() {
        // The order below matters. The navigation stack must be set before any panel calls
        // createActions(navigationStack). constructorPanel and factoryPanel must exist before the
        // radio options, which show them. creationParametersPanel must be assigned before
        // createElementsPanel and the radio options use it.
        elementsValuesPanel.layout = VerticalLayout(8)
        navigationStack = createObjectStack()
        constructorPanel = constructorInputPanel()
        factoryPanel = factoryInputPanel()
        val (scrollMain, mainPanel) = createMainScrollPane()
        container.add(createPathMethodInfoHeader() , BorderLayout.NORTH)
        container.add(scrollMain, BorderLayout.CENTER)
        val collectionPanel = DialogPanel(BorderLayout())
        val listPanel = DialogPanel(BorderLayout())
        val creationModePanel = DialogPanel(BorderLayout())
        creationParametersPanel = DialogPanel(BorderLayout()).apply {
            border = JBUI.Borders.empty(20, 15, 15, 15)
        }
        listPanel.add(creationModePanel, BorderLayout.NORTH)
        listPanel.add(creationParametersPanel, BorderLayout.CENTER)
        collectionPanel.add(listPanel, BorderLayout.CENTER)
        mainPanel.add(collectionPanel)
        // Subclasses fill the key and content lists here, so the grids built later have their
        // input fields.
        loadElementsFromValue(referenceValue!!)
        // This clears creationParametersPanel completely, including any constructor or factory
        // panel in its NORTH slot. The radio options below add that panel back for the mode that
        // is selected.
        createElementsPanel()
        // This goes last because building the options runs the selected mode's handler, which
        // needs the element lists and panels already in place.
        creationModePanel.add(createListOptionsRadio())
        continuePanel = ContinueFooterPanel { continueAction() }
        container.add(continuePanel!!.component, BorderLayout.SOUTH)
    }

    /**
     * Rebuilds and displays the content panel of the table used to edit the collections obtained from the given
     * reference value
     * */
    fun createElementsPanel() {
        creationParametersPanel.removeAll()
        val elementsPanel = DialogPanel(BorderLayout())
        elementsPanel.add(createElementsPanelContent(), BorderLayout.CENTER)
        creationParametersPanel.add(elementsPanel, BorderLayout.CENTER)
    }

    /**
     * Builds the pop-up context menu options for the given key input component,
     * including actions such as copy and delete.
     */
    private fun createActionToValueKey(keyContent: Value) : List<ButtonAction> {
        return listOf(
            object : ButtonAction(IxnevioBundle.message("map_copy_element")) {
                override fun actionPerformed() {
                    // The position is looked up at click time, not captured, because earlier
                    // deletions shift indices. It matches by identity, so the clicked key is used
                    // even when other keys compare equal.
                    val position = elementsKeyValues.indexOfFirst { it === keyContent }
                    val valueKeyToBeCopied = elementsKeyValues[position]
                    val valueContentToBeCopied = elementsContentValues[position]
                    // The copied pair is added at the end, not next to the original. It gets new
                    // input fields and actions bound to the copies.
                    addValueToElementsKey(valueKeyToBeCopied.copy())
                    addValueToElementsContent(valueContentToBeCopied.copy())
                    recreateElementValuesPanel()
                    revalidate()
                }
            },
            object : ButtonAction(IxnevioBundle.message("map_delete_element")) {
                override fun actionPerformed() {
                    val position = elementsKeyValues.indexOfFirst { it === keyContent }
                    // The four lists are parallel by index. All four lose the same position so
                    // keys, contents and their fields stay aligned.
                    elementsKeyValues.removeAt(position)
                    elementsContentValues.removeAt(position)
                    elementsKey.removeAt(position)
                    elementsContent.removeAt(position)
                    recreateElementValuesPanel()
                    revalidate()
                }
            }
        )
    }

    /**
     * Creates an input field for the given key value and adds both to the [elementsKey] and
     * [elementsKeyValues] lists.
     *
     * @param valueContent The key [Value] to be added.
     */
    fun addValueToElementsKey(valueContent: Value) {
        val input = ValueInputField(
            parentDisposable = parentDisposable,
            referenceInputParameter = null,
            referenceValue = valueContent,
            parentValue = referenceValue,
            actions = createActions(navigationStack),
            stackInputParameters = stackInputParameters,
            actionsOnValueKey = createActionToValueKey(valueContent)
        )
        // The field and the value go in at the same index. Keyed deletion and pairing in
        // createCollectionContent depend on this.
        elementsKey.add(input)
        elementsKeyValues.add(valueContent)
        stackInputParameters.addNewValueToStack(valueContent)
    }

    /**
     * Creates an input field for the given content value and adds both to the [elementsContent] and
     * [elementsContentValues] lists.
     * @param valueContent The content [Value] to be added.
     */
    open fun addValueToElementsContent(valueContent: Value) {
        val input = ValueInputField(
            parentDisposable = parentDisposable,
            referenceInputParameter = null,
            referenceValue = valueContent,
            parentValue = referenceValue,
            actions = createActions(navigationStack),
            stackInputParameters = stackInputParameters,
            actionsOnValueKey = createActionToValueContent(valueContent)
        )
        elementsContent.add(input)
        elementsContentValues.add(valueContent)
        stackInputParameters.addNewValueToStack(valueContent)
    }

    internal fun getInstructions() = """
         <p>No Instructions</p>
    """.trimIndent()

    override fun canContinue(): Boolean {
        // all() is true for an empty list, so a collection with no elements counts as filled.
        // Keyed types need every key and every content filled.
        val contentIsAllFilled = if (!hasKeyAndContent) {
            allElementsAreFilled(elementsContentValues)
        } else {
            allElementsAreFilled(elementsKeyValues) && allElementsAreFilled(elementsContentValues)
        }
        // && binds tighter than ||. Default mode needs only filled content. Constructor mode also
        // needs constructorPanel filled.
        return when {
            (defaultRadioOption!!.isSelected || constructorRadioOption!!.isSelected && constructorPanel.isFilled()) && contentIsAllFilled -> true
            else -> factoryRadioOption!!.isSelected && factoryPanel.isFilled()
        }
    }

    override fun continueCall() {
        // The default strategy builds content from the edited elements, according to ixnevioType.
        if (defaultRadioOption!!.isSelected && referenceValue!!.ixnevioType == IxnevioType.COLLECTION) {
            referenceValue.content = CollectionContent(createCollectionContent())
        } else if (defaultRadioOption!!.isSelected && referenceValue!!.ixnevioType == IxnevioType.INPUT_STREAM) {
            referenceValue.content = InputStreamContent(createInputStreamContent())
        } else if (defaultRadioOption!!.isSelected && referenceValue!!.ixnevioType == IxnevioType.ARRAY) {
            // Positions become sorted keys. For example, elements [a, b, c] become {0=a, 1=b,
            // 2=c}.
            referenceValue.content =
                ArrayContent(elementsContentValues.mapIndexed { index, value -> index to value }.toMap().toSortedMap())
        } else if(constructorRadioOption!!.isSelected) {
            // Constructor mode keeps the edited elements as well as the constructor target and its
            // parameters.
            val newInstanceContent = constructorPanel.newInstanceContent()
            referenceValue!!.content =
                CollectionContent(newInstanceContent.target, newInstanceContent.parameters,
                    createCollectionContent())
        }else {
            // Factory mode replaces the content with the method return; any edited elements are
            // not used.
            referenceValue!!.content = factoryPanel.methodReturnContent()
        }
        // The value is marked updated and the stack notified before the parent is refreshed and
        // the panel is left.
        referenceValue.valueUpdated(true)
        stackInputParameters.valueChanged(referenceValue)
        stackInputParameters.updateParent()
        returnPreviousPanel()
    }

    override fun createInfoPanel(valueType: String) : DialogPanel {
        val infoPanel = panel {
            val mainLabel = when (referenceValue!!.ixnevioType) {
                IxnevioType.ARRAY -> IxnevioBundle.message("array_main_label")
                IxnevioType.INPUT_STREAM -> IxnevioBundle.message("input_stream")
                else -> IxnevioBundle.message("collection")
            }
            row { label(mainLabel) }
            row { label(listType) }
        }
        infoPanel.border = JBUI.Borders.empty(10, 20, 15, 10)
        return infoPanel
    }

    override fun createInstructionsPanel() : DialogPanel {
        val instructionsPanel = panel {
            row { label("Instructions") }
            row { text(getInstructions()) }
        }
        instructionsPanel.border = CompoundBorder(IdeBorderFactory.createBorder(8), JBUI.Borders.empty(10, 20, 20, 10))
        return instructionsPanel
    }

    /**
     * Extracts the element type from the provided reference value to be used in the content panel.
     * @param referenceValue The value from which its types is extracted
     * @return The element type obtained from the given reference value; for collections this is the stored
     * generic type, or java.lang.Object when there is none
     */
    protected fun extractGenericsFromValue(referenceValue: Value): String {
        return when {
            // A COLLECTION without a stored generic type falls back to java.lang.Object.
            referenceValue.ixnevioType == IxnevioType.COLLECTION && referenceValue.genericValueType != null ->
                referenceValue.genericValueType
            referenceValue.ixnevioType == IxnevioType.COLLECTION && referenceValue.genericValueType == null ->
                "java.lang.Object"
            referenceValue.ixnevioType == IxnevioType.ARRAY -> ClassUtil.removeArrayMark(referenceValue.valueType)
            // An input stream is edited as a sequence of bytes, so its element type is derived as
            // for a byte[] array.
            referenceValue.ixnevioType == IxnevioType.INPUT_STREAM -> ClassUtil.removeArrayMark("byte[]")
            else -> throw IllegalArgumentException("Inconsistent type")
        }
    }

    override fun makeDirty() {
        // Marks every editor dirty, including the constructor and factory panels even when they
        // are not shown.
        elementsKey.forEach { it.makeDirty() }
        elementsContent.forEach { it.makeDirty() }
        constructorPanel.makeDirty()
        factoryPanel.makeDirty()
    }

    protected fun clearDirty() {
        elementsKey.forEach { it.clearDirty() }
        elementsContent.forEach { it.clearDirty() }
        constructorPanel.clearDirty()
        factoryPanel.clearDirty()
    }

    abstract fun createActionToValueContent(valueContent: Value): List<ButtonAction>

    /**
     * Loads the elements of the collection from the given reference value.
     * Implemented by subclasses to fill the key and content lists for their type.
     *
     * @param referenceValue The value whose elements are loaded.
     */
    abstract fun loadElementsFromValue(referenceValue: Value)

    /**
     * Creates and returns the content panel used to edit the elements of the collection.
     *
     * @return A [DialogPanel] containing UI elements for managing the collection's elements.
     */
    abstract fun createElementsPanelContent(): DialogPanel

    /**
     * Builds the list of values stored in the collection content. For keyed collections each key is
     * paired with the content at the same index.
     *
     * @return The values of the collection.
     */
    private fun createCollectionContent(): List<Value> {
        // Key i is paired with content i. This relies on both lists having the same length. Each
        // PAIR carries the collection's genericValueType.
        return if(hasKeyAndContent) {
            elementsKeyValues.mapIndexed { index, keyValue ->
                Value(
                    IxnevioType.PAIR,
                    PairContent(keyValue, elementsContentValues[index]),
                    referenceValue!!.genericValueType
                )
            }
        } else {
            elementsContentValues
        }
    }

    private fun allElementsAreFilled(elements: List<Value>) = elements.all { it.isFilled }

    private fun createInputStreamContent(): List<Value> {
        return elementsContentValues
    }

    override val component: JPanel get() {
        return container
    }

    override fun revalidate() {
        container.revalidate()
    }

    override fun repopulate() {
        revalidate()
    }

    protected fun factoryInputPanel()  = FactoryMethodInputPanel(
        project,
        parentDisposable,
        manager,
        this,
        referenceValue!!.valueType ,
        referenceValue,
        createActions(navigationStack),
        stackInputParameters
    )

    protected fun constructorInputPanel() = ClassConstructorInputPanel(
        project,
        parentDisposable,
        manager,
        this,
        TypeUtil.getDefaultImplementation(referenceValue!!.valueType) ?: referenceValue.valueType,
        referenceValue,
        createActions(navigationStack),
        stackInputParameters,
        true
    )

    private fun removeCreationOptions() {
        // Only the NORTH slot holds a mode-specific panel. The elements panel in CENTER is left in
        // place.
        val layout = creationParametersPanel.layout as BorderLayout
        val removedComponent = layout.getLayoutComponent(BorderLayout.NORTH)
        if (removedComponent != null) {
            creationParametersPanel.remove(removedComponent)
        }
    }

    /**
     * Configures the UI components for default mode.
     */
    protected fun createDefaultPanel() {
        removeCreationOptions()
    }

    /**
     * Configures and builds the UI components for creating the collection using constructor mode.
     */
    protected fun createConstructorPanel() {
        removeCreationOptions()
        creationParametersPanel.add(constructorPanel.component, BorderLayout.NORTH)
        constructorPanel.clearDirty()
        revalidate()
    }

    /**
     * Configures and builds the UI components for creating the collection using static factory methods.
     */
    protected fun createFactoryPanel() {
        removeCreationOptions()
        creationParametersPanel.add(factoryPanel.component, BorderLayout.NORTH)
        factoryPanel.clearDirty()
        revalidate()
    }

    protected fun createPathMethodInfoHeader() : JPanel {
        return PathMethodInfoHeaderPanel(context, navigationStack) { backAction() }.component
    }

    /**
     * Creates a panel with radio buttons for selecting the creation mode for a new collection.
     * @return A [JPanel] containing radio buttons for selecting the creation mode.
     */
    protected fun createListOptionsRadio(): JPanel {
        val radioOptionsGroup = ButtonGroup()
        val constructorMessage = when (referenceValue!!.ixnevioType) {
            IxnevioType.INPUT_STREAM -> IxnevioBundle.message("create_input_stream_using_constructor")
            else -> IxnevioBundle.message("create_collection_using_constructor")
        }
        val defaultMessage = when (referenceValue.ixnevioType) {
            IxnevioType.ARRAY -> IxnevioBundle.message("create_array_using_default_strategy")
            IxnevioType.INPUT_STREAM -> IxnevioBundle.message("create_input_stream_using_default_strategy")
            else -> IxnevioBundle.message("create_collection_using_default_strategy")
        }
        val factoryMessage = when (referenceValue.ixnevioType) {
            IxnevioType.ARRAY -> IxnevioBundle.message("create_array_using_factory")
            IxnevioType.INPUT_STREAM -> IxnevioBundle.message("create_input_stream_using_factory")
            else -> IxnevioBundle.message("create_collection_using_factory")
        }
        defaultRadioOption  = JBRadioButton(defaultMessage, false)
        constructorRadioOption  = JBRadioButton(constructorMessage, false)
        factoryRadioOption  = JBRadioButton(factoryMessage, false)
        radioOptionsGroup.add(defaultRadioOption)
        // Arrays get no constructor option. The button is still created and given a listener, but
        // it is never grouped or shown.
        if(referenceValue.ixnevioType == IxnevioType.COLLECTION || referenceValue.ixnevioType ==  IxnevioType.INPUT_STREAM ) {
            radioOptionsGroup.add(constructorRadioOption)
        }
        radioOptionsGroup.add(factoryRadioOption)
        val panel = JPanel(VerticalLayout(12))
        // The initial mode comes from the existing content. Null content selects default. Content
        // of any other type leaves no option selected, so no mode panel is shown at first.
        referenceValue.content?.let {
            when(it) {
                is MethodReturnContentFromNewInstance ->{
                    factoryRadioOption!!.model.isSelected = true
                }
                is StaticMethodReturnContent -> {
                    factoryRadioOption!!.model.isSelected = true
                }
                is ArrayContent -> {
                    defaultRadioOption!!.model.isSelected = true
                }
                is CollectionContent -> {
                    // A CollectionContent with a target was built by a constructor. Without a
                    // target it is the default strategy.
                    defaultRadioOption!!.model.isSelected = it.target == null
                    constructorRadioOption!!.model.isSelected = it.target != null
                }
                is InputStreamContent -> {
                    defaultRadioOption!!.model.isSelected = true
                }
            }
        }?: let {
            defaultRadioOption!!.model.isSelected = true
        }
        panel.add(defaultRadioOption)
        if(referenceValue.ixnevioType == IxnevioType.COLLECTION || referenceValue.ixnevioType ==  IxnevioType.INPUT_STREAM ) {
            panel.add(constructorRadioOption)
        }
        panel.add(factoryRadioOption)
        // After a switch the dirty state of all editors is reset, so the new mode starts clean.
        defaultRadioOption!!.addActionListener {
            defaultPanelSelected()
            clearDirty()
        }
        constructorRadioOption!!.addActionListener {
            constructorPanelSelected()
            clearDirty()
        }
        factoryRadioOption!!.addActionListener {
            factoryPanelSelected()
            clearDirty()
        }
        // Selecting through the button model does not fire action listeners, so the selected
        // mode's panel is built explicitly here.
        if (defaultRadioOption!!.isSelected) {
            defaultPanelSelected()
        } else if (constructorRadioOption!!.isSelected) {
            constructorPanelSelected()
        } else if(factoryRadioOption!!.isSelected) {
            factoryPanelSelected()
        }
        panel.border = IdeBorderFactory.createEmptyBorder(JBUI.insets(10, 20, 0, 0))
        return panel
    }

    /**
     * This rebuilds the grid from the current field lists. Call it after any change to elementsKey
     * or elementsContent so the view matches them.
     */
    protected fun recreateElementValuesPanel() {
        elementsValuesPanel.removeAll()
        val titlePanel = panel {
            row { label("Elements") }
        }
        elementsValuesPanel.add(titlePanel)
        val type = extractGenericsFromValue(referenceValue!! )
        if (hasKeyAndContent) {
            // The element type is split into the key type and the content type for the two grid
            // columns.
            val (keyType, contentType) = extractGenerics(type)
            elementsValuesPanel.add(
                KeyValueGrid(
                    keyType,
                    contentType, elementsKey, elementsContent
                )
            )
        } else if (referenceValue.ixnevioType == IxnevioType.INPUT_STREAM) {
            val genericType = extractGenerics(type).first
            // Input stream elements use a grid that also receives customMethodName.
            elementsValuesPanel.add(MethodValueGrid(genericType, elementsContent, customMethodName))
        } else {
            val genericType = extractGenerics(type).first
            elementsValuesPanel.add(
                SingleValueGrid(
                    genericType, elementsContent
                )
            )
        }
    }

    private fun defaultPanelSelected() {
        createDefaultPanel()
        recreateElementValuesPanel()
        // addButton stays null until a subclass creates it, so it is only shown when present.
        addButton?.isVisible = true
        revalidate()
    }

    private fun constructorPanelSelected() {
        createConstructorPanel()
        recreateElementValuesPanel()
        addButton?.isVisible = true
        revalidate()
    }

    private fun factoryPanelSelected() {
        createFactoryPanel()
        // Factory mode edits no elements: the grid is emptied and adding is hidden, because the
        // factory method supplies the whole value.
        elementsValuesPanel.removeAll()
        addButton?.isVisible = false
    }
}
