/*
 * Edits the elements of a collection, array or map input value in the test-code UI, on top of
 * BaseCollectionPanel. Existing elements are read from the reference value into the base class's
 * parallel key and content lists. When hasKeyAndContent is set they come from PairContent entries,
 * otherwise from plain collection or array elements. The add button builds default values for the
 * generic element types. Each element's copy and delete actions find their element by identity and
 * change the key and content lists at the same position. After every change the element panel is
 * rebuilt and the layout revalidated.
 */
package ai.ixnevio.unit.plugin.ui.testcode.collection

import ai.ixnevio.core.common.util.ClassUtil
import ai.ixnevio.core.common.util.TypeUtil
import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.core.extractor.input.value.IxnevioType
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.core.extractor.input.value.content.ArrayContent
import ai.ixnevio.core.extractor.input.value.content.CollectionContent
import ai.ixnevio.core.extractor.input.value.content.PairContent
import ai.ixnevio.core.extractor.input.value.content.RegularContent
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.classloader.PluginClassLoader
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.modules.ModulesUtil
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.component.button.SPLinkIconButton
import ai.ixnevio.unit.plugin.ui.component.button.action.ButtonAction
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import ai.ixnevio.unit.plugin.ui.testcode.MethodPathContext
import ai.ixnevio.unit.plugin.ui.testcode.base.BaseCollectionPanel
import ai.ixnevio.unit.plugin.ui.utils.findIxnevioType

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.util.ui.JBUI

import java.awt.FlowLayout

import javax.swing.JButton
import javax.swing.SwingConstants

class CollectionPanel(
    project: Project,
    parentDisposable: Disposable,
    manager: TestGenerationManager,
    context: MethodPathContext,
    objectNavigationStack: List<String>,
    referenceInputParameter: InputParameter?,
    referenceValue: Value,
    parentValue: Value?,
    mainContentPanel: IxnevioComponent,
    previousPanel: IxnevioComponent,
    stackInputParameters: StackInputParameters,
) : BaseCollectionPanel(
    project = project,
    parentDisposable = parentDisposable,
    manager = manager,
    context = context,
    objectNavigationStack = objectNavigationStack,
    referenceInputParameter = referenceInputParameter,
    referenceValue = referenceValue,
    parentValue = parentValue,
    customMethodName = emptyList(),
    mainContentPanel = mainContentPanel,
    previousPanel = previousPanel,
    stackInputParameters = stackInputParameters
) {
    /**
     * Kept as this class's own field as well as being handed to BaseCollectionPanel.
     */
    private val parentDisposable = parentDisposable

    init {
        // populate comes from BaseCollectionPanel and is called only after the field above has
        // been assigned.
        populate()
    }

    override fun loadElementsFromValue(referenceValue: Value) {
        // Collections hold their elements as a list and arrays as a map from index to value; any
        // other content type loads nothing but still revalidates.
        if (referenceValue.content is CollectionContent) {
            val values = referenceValue.contentValue as List<Value>
            // In key-and-content mode every element must be a PairContent with a non-null key and
            // value, or the cast or the !! throws.
            if (hasKeyAndContent) {
                values.forEach {
                    val pairContent = it.content as PairContent
                    val key = pairContent.key!!
                    val value = pairContent.value!!

                    addValuesToElements(
                        k = key,
                        v = value
                    )
                }
            } else {
                values.forEach {
                    addValueToElementsContent(it)
                }
            }
        } else if (referenceValue.content is ArrayContent) {
            val values = referenceValue.contentValue as Map<Int, Value>
            // Elements are taken in the map's iteration order, and the integer keys are not used.
            values.entries.forEach {
                val value = it.value
                addValueToElementsContent(value)
            }
        }

        revalidate()
    }

    override fun createElementsPanelContent(): DialogPanel {
        val elementsPanel = DialogPanel(VerticalLayout(5));
        // Rebuilds elementsValuesPanel first, so the panel added below already shows the current
        // elements.
        recreateElementValuesPanel()

        val panelButton = DialogPanel(FlowLayout(FlowLayout.LEFT, 0, 0))
        // Stored in the inherited addButton field as well as placed in the button row.
        addButton = createAddElementButton()
        panelButton.add(addButton)
        elementsPanel.add(elementsValuesPanel)
        elementsPanel.add(panelButton)
        elementsPanel.border = IdeBorderFactory.createEmptyBorder(JBUI.insets(20, 2, 0, 0))
        return elementsPanel
    }

    private fun createAddElementButton(): JButton {
        return SPLinkIconButton(
            icon = IxnevioIcons.plus(),
            text = IxnevioBundle.message("add_element_to_collection")
        ).apply {
            addActionListener {
                val type = extractGenericsFromValue(referenceValue!!)
                // For maps, extractGenerics splits the generic type into a key type and a content
                // type, and each gets its own default value, added as a pair.
                if (hasKeyAndContent) {
                    val (keyType, contentType) = extractGenerics(type)

                    val valueKey = createValueForType(keyType)
                    val valueContent = createValueForType(contentType)
                    addValuesToElements(
                        k = valueKey,
                        v = valueContent
                    )
                } else {
                    val value = createValueForType(type)
                    addValueToElementsContent(value)
                }

                recreateElementValuesPanel()
                // Inside apply, plain this is the button, so the label targets the panel that
                // holds the elements.
                this@CollectionPanel.revalidate()
            }
            horizontalAlignment = SwingConstants.LEFT
        }
    }

    /**
     * Creates a value for specific type
     */
    private fun createValueForType(type: String): Value {
        // Requires a test module; the class loader built from its libraries lets type lookup see
        // the project's classes.
        val testModule = manager.moduleLibraries.testModule!!
        val classloader = PluginClassLoader(ModulesUtil.getLibrariesURLsToModule(testModule))
        // A bare wildcard becomes java.lang.Object. A type containing a wildcard uses the first
        // class name that ClassUtil.extractGenericsClasses returns if that class loads in the
        // module, and java.lang.Object otherwise.
        val referenceType = if (type == "?") {
            "java.lang.Object"
        } else if (type.contains("?")) {
            val classes = ClassUtil.extractGenericsClasses(type)
            val classReference = ClassUtil.getClassOrNull(classes[0], classloader.get())
            if (classReference != null) classes[0] else "java.lang.Object"
        } else {
            type
        }

        val ixnevioType = findIxnevioType(
            typeName = referenceType,
            classLoader = classloader
        )
        // Known types get RegularContent holding TypeUtil's default for the type, and UNKNOWN
        // types get null content; the resolved type name is kept in both cases.
        return Value(
            ixnevioType,
            if (ixnevioType != IxnevioType.UNKNOWN) {
                RegularContent.create(TypeUtil.defaultValue(referenceType))
            } else null,
            referenceType
        )
    }

    private fun addValuesToElements(k: Value, v: Value) {
        // Key first, then content, so index i in the key lists and in the content lists names the
        // same entry, which copy and delete rely on.
        addValueToElementsKey(k)
        addValueToElementsContent(v)
    }

    override fun createActionToValueContent(valueContent: Value): List<ButtonAction> {
        return listOf(
            object : ButtonAction(
                text = IxnevioBundle.message("map_copy_element"),
                conditional = true
            ) {
                override fun actionPerformed() {
                    // This matches by identity, so the clicked element is copied even when other
                    // elements are equal. The value must still be in the list.
                    val position = elementsContentValues.indexOfFirst { it === valueContent }

                    val valueContentToBeCopied = elementsContentValues[position]
                    addValueToElementsContent(valueContentToBeCopied.copy())

                    // In key-and-content mode the key at the same position is copied too, so both
                    // lists keep the same length.
                    if (hasKeyAndContent) {
                        val valueKeyToBeCopied = elementsKeyValues[position]
                        addValueToElementsKey(valueKeyToBeCopied.copy())
                    }

                    recreateElementValuesPanel()
                    revalidate()
                }
            },
            object : ButtonAction(
                text = IxnevioBundle.message("map_delete_element"),
                conditional = false
            ) {
                override fun actionPerformed() {
                    val position = elementsContentValues.indexOfFirst { it === valueContent }

                    // The value list and its component list lose the same index, and for maps so
                    // do both key lists, so all four stay parallel.
                    elementsContentValues.removeAt(position)
                    elementsContent.removeAt(position)

                    if (hasKeyAndContent) {
                        elementsKeyValues.removeAt(position)
                        elementsKey.removeAt(position)
                    }

                    recreateElementValuesPanel()
                    revalidate()
                }
            }
        )
    }

}
