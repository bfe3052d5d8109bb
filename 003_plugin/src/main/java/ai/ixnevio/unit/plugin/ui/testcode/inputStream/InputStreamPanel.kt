/*
 * Edits the elements of a value whose content is a list of input-stream entries, as a panel built
 * on BaseCollectionPanel. Construction calls populate(), and loading goes through
 * loadElementsFromValue, which feeds each listed element to addValueToElementsContent; that
 * override unwraps the InputStreamContentValue and hands only the inner value to the base class.
 * Each element row gets a copy and a delete action, which find the element in
 * elementsContentValues and then rebuild the values panel.
 */
package ai.ixnevio.unit.plugin.ui.testcode.inputStream

import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.core.extractor.input.value.content.InputStreamContentValue
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.component.button.action.ButtonAction
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import ai.ixnevio.unit.plugin.ui.testcode.MethodPathContext
import ai.ixnevio.unit.plugin.ui.testcode.base.BaseCollectionPanel

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.util.ui.JBUI

/**
 * The panel that allows to add and edit input stream parameter values
 */
class InputStreamPanel(
    project: Project,
    private val parentDisposable: Disposable,
    manager: TestGenerationManager,
    context: MethodPathContext,
    objectNavigationStack: List<String>,
    referenceInputParameter: InputParameter?,
    referenceValue: Value,
    parentValue: Value?,
    private val customMethodName: List<String>,
    mainContentPanel: IxnevioComponent,
    previousPanel: IxnevioComponent,
    stackInputParameters: StackInputParameters
) : BaseCollectionPanel(
    project,
    parentDisposable,
    manager,
    context,
    objectNavigationStack,
    referenceInputParameter,
    referenceValue,
    parentValue,
    customMethodName,
    mainContentPanel,
    previousPanel,
    stackInputParameters
) {

    init {
        // Called from this subclass's init, so by Kotlin's initialisation order this class's own
        // properties are already assigned when populate() runs.
        populate()
    }

    override fun loadElementsFromValue(referenceValue: Value) {
        // A null content means no elements, so nothing is added and the panel is only revalidated;
        // otherwise contentValue is cast to List<Value>.
        if (referenceValue.content != null) {
            referenceValue.contentValue.let { it as List<Value> }.forEach {
                addValueToElementsContent(it)
            }
        }
        revalidate()
    }

    override fun createElementsPanelContent(): DialogPanel {
        val elementsPanel = DialogPanel(VerticalLayout(5))
        // Rebuilt first so elementsValuesPanel refers to a current panel before it is added; the
        // empty border leaves 20 px above and 2 px to the left.
        recreateElementValuesPanel()
        elementsPanel.add(elementsValuesPanel)
        elementsPanel.border = IdeBorderFactory.createEmptyBorder(JBUI.insets(20, 2, 0, 0))
        return elementsPanel
    }

    override fun addValueToElementsContent(valueContent: Value) {
        // Each element must carry an InputStreamContentValue with a non-null inner value, or the
        // cast or the !! throws.
        val content = valueContent.content as InputStreamContentValue
        val innerValue = content.value!!
        super.addValueToElementsContent(innerValue)
    }

    override fun createActionToValueContent(valueContent: Value): List<ButtonAction> {
        return listOf(object : ButtonAction(IxnevioBundle.message("map_copy_element"), true) {
            override fun actionPerformed() {
                // Looked up by equality at click time, since earlier copies or deletes may have
                // moved it; with equal duplicates the first match is used.
                val position = elementsContentValues.indexOfFirst {
                    it == valueContent
                }
                val valueContentToBeCopied = elementsContentValues[position]
                // The copy goes back through this class's addValueToElementsContent, the same path
                // as loaded elements.
                addValueToElementsContent(valueContentToBeCopied.copy())
                recreateElementValuesPanel()
                revalidate()
            }
        },
            object : ButtonAction(IxnevioBundle.message("map_delete_element"), false) {
                override fun actionPerformed() {
                    val position = elementsContentValues.indexOfFirst {
                        it == valueContent
                    }
                    // Removing the same index from both lists keeps them aligned; valueContent
                    // must still be present, since a -1 position makes removeAt throw.
                    elementsContentValues.removeAt(position)
                    elementsContent.removeAt(position)
                    recreateElementValuesPanel()
                    revalidate()
                }
            })
    }
}
