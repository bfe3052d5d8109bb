/*
 * Replaces what the root content panel shows with a detail panel for the value kind the user
 * picked: mock, exception, stub, static, collection or input stream. Each handler builds a new
 * StackInputParameters from the manager's last used class loader, the context and the current
 * stack. It then maps the reference parameter and value through that new stack with getFromRoot.
 * Only after that mapping succeeds does it remove child 0 of the root content panel and add the
 * new panel. The new panel gets the same project, disposable, manager, context, navigation list,
 * root and current panels, plus the new stack.
 */
package ai.ixnevio.unit.plugin.ui.testcode.input

import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.core.extractor.input.value.content.InputStreamContentValue
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import ai.ixnevio.unit.plugin.ui.testcode.MethodPathContext
import ai.ixnevio.unit.plugin.ui.testcode.collection.CollectionPanel
import ai.ixnevio.unit.plugin.ui.testcode.exception.ExceptionPanel
import ai.ixnevio.unit.plugin.ui.testcode.inputStream.InputStreamPanel
import ai.ixnevio.unit.plugin.ui.testcode.mock.MockPanel
import ai.ixnevio.unit.plugin.ui.testcode.staticfield.StaticPanel
import ai.ixnevio.unit.plugin.ui.testcode.stub.StubPanel

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project

/**
 * Shared state for every handler below; rootContentPanel's component is the container whose first
 * child gets swapped, and currentPanel is the one revalidated afterwards.
 */
class Actions(
    private val project: Project,
    private val parentDisposable: Disposable,
    private val manager: TestGenerationManager,
    private val context: MethodPathContext,
    private val rootContentPanel: IxnevioComponent,
    private val currentPanel: IxnevioComponent,
    private val objectNavigationStack: List<String>,
    private val stackInputParameters: StackInputParameters
) {
    /**
     * Both references may be null here, and the mapped pair from getFromRoot is passed to
     * MockPanel unchecked, without the !! the other handlers use.
     */
    fun mockValueSelected(
        referenceInputParameter: InputParameter?,
        referenceValue: Value?,
        parentValue: Value?
    ) {
        // remove(0) below needs this container to have at least one child; an empty container
        // makes Swing throw.
        val contentPanel = rootContentPanel.component

        // Throws NullPointerException if the manager has no class loader recorded yet, so a class
        // load must have happened before any selection handler runs.
        val pluginClassLoader = manager.lastUsedClassLoader!!
        val newStack = StackInputParameters(pluginClassLoader.get(), context, stackInputParameters)
        // The parameter and value are mapped through the new stack. A null pair ends the method
        // before the old panel is removed, so it stays showing.
        val (newReferenceInputParameter, newReferenceValue) = newStack.getFromRoot(referenceInputParameter, referenceValue)
            ?: return
        contentPanel.remove(0)

        val component = MockPanel(
            project,
            parentDisposable,
            manager,
            context,
            objectNavigationStack,
            newReferenceInputParameter,
            newReferenceValue,
            parentValue,
            rootContentPanel,
            currentPanel,
            newStack
        ).component
        contentPanel.add(component)
        // updateUI refreshes the swapped content, and revalidate on currentPanel makes it lay out
        // again for the new child's size.
        contentPanel.updateUI()
        currentPanel.revalidate()
    }

    /**
     * The mapped parameter and value are forced non-null with !! when building the panel, so a
     * pair with a null part throws rather than returning.
     */
    fun raiseExceptionSelected(
        referenceInputParameter: InputParameter?,
        referenceValue: Value,
        parentValue: Value?
    ) {
        val contentPanel = rootContentPanel.component

        val pluginClassLoader = manager.lastUsedClassLoader!!
        val newStack = StackInputParameters(pluginClassLoader.get(), context, stackInputParameters)
        val (newReferenceInputParameter, newReferenceValue) = newStack.getFromRoot(referenceInputParameter, referenceValue)
            ?: return
        contentPanel.remove(0)

        val component = ExceptionPanel(
            project,
            parentDisposable,
            manager,
            context,
            objectNavigationStack,
            newReferenceInputParameter!!,
            newReferenceValue!!,
            parentValue,
            rootContentPanel,
            currentPanel,
            newStack
        ).component
        contentPanel.add(component)
        contentPanel.updateUI()
        currentPanel.revalidate()
    }

    /**
     * Re-lays out the current panel without changing which child the root content panel shows.
     */
    fun revalidateCaller() {
        currentPanel.revalidate()
    }

    fun stubValueSelected(
        referenceInputParameter: InputParameter?,
        referenceValue: Value,
        parentValue: Value?
    ) {
        val contentPanel = rootContentPanel.component

        val pluginClassLoader = manager.lastUsedClassLoader!!
        val newStack = StackInputParameters(pluginClassLoader.get(), context, stackInputParameters)
        val (newReferenceInputParameter, newReferenceValue) = newStack.getFromRoot(referenceInputParameter, referenceValue)
            ?: return
        contentPanel.remove(0)

        val component = StubPanel(
            project,
            parentDisposable,
            manager,
            context,
            objectNavigationStack,
            newReferenceInputParameter,
            newReferenceValue!!,
            parentValue,
            rootContentPanel,
            currentPanel,
            newStack
        ).component
        contentPanel.add(component)
        contentPanel.updateUI()
        currentPanel.revalidate()
    }

    fun staticValueSelected(
        referenceInputParameter: InputParameter?,
        referenceValue: Value,
        parentValue: Value?
    ) {
        val contentPanel = rootContentPanel.component

        val pluginClassLoader = manager.lastUsedClassLoader!!
        val newStack = StackInputParameters(pluginClassLoader.get(), context, stackInputParameters)
        val (newReferenceInputParameter, newReferenceValue) = newStack.getFromRoot(referenceInputParameter, referenceValue)
            ?: return
        contentPanel.remove(0)

        val component = StaticPanel(
            project,
            parentDisposable,
            manager,
            context,
            objectNavigationStack,
            newReferenceInputParameter,
            newReferenceValue!!,
            parentValue,
            rootContentPanel,
            currentPanel,
            newStack
        ).component
        contentPanel.add(component)
        contentPanel.updateUI()
        currentPanel.revalidate()
    }

    /**
     * Unlike the mock, exception, stub and static handlers, this one ends with updateUI only and
     * does not revalidate currentPanel.
     */
    fun collectionValueSelected(
        referenceInputParameter: InputParameter?,
        referenceValue: Value,
        parentValue: Value?
    ) {
        val contentPanel = rootContentPanel.component

        val pluginClassLoader = manager.lastUsedClassLoader!!
        val newStack = StackInputParameters(pluginClassLoader.get(), context, stackInputParameters)
        val (newReferenceInputParameter, newReferenceValue) = newStack.getFromRoot(referenceInputParameter, referenceValue)
            ?: return
        contentPanel.remove(0)

        val component = CollectionPanel(
            project,
            parentDisposable,
            manager,
            context,
            objectNavigationStack,
            newReferenceInputParameter,
            newReferenceValue!!,
            parentValue,
            rootContentPanel,
            currentPanel,
            newStack
        ).component
        contentPanel.add(component)
        contentPanel.updateUI()
    }

    fun inputStreamValueSelected(
        referenceInputParameter: InputParameter?,
        referenceValue: Value,
        parentValue: Value?
    ) {
        val contentPanel = rootContentPanel.component
        // A value with no content yet is seeded from a copy of its suggested content, so the list
        // cast further down has something to read.
        if (referenceValue.contentValue == null) {
            referenceValue.content = referenceValue.suggestedContent.copy()
        }
        // The change is reported to the existing stack before the new stack is built from it.
        stackInputParameters.valueChanged(referenceValue)
        val pluginClassLoader = manager.lastUsedClassLoader!!
        val newStack = StackInputParameters(pluginClassLoader.get(), context, stackInputParameters)
        val (newReferenceInputParameter, newReferenceValue) = newStack.getFromRoot(referenceInputParameter, referenceValue)
            ?: return

        // As in the other selections, the old panel is removed only after the lookup succeeds, so
        // a null result leaves it showing.
        contentPanel.remove(0)

        // Unchecked cast: contentValue must be a List<Value> whose every element's content is an
        // InputStreamContentValue, otherwise the map below throws ClassCastException.
        val inputStreamValues = referenceValue.contentValue as List<Value>
        // The panel receives one method name per stream value, in list order.
        val component = InputStreamPanel(
            project,
            parentDisposable,
            manager,
            context,
            objectNavigationStack,
            newReferenceInputParameter,
            newReferenceValue!!,
            parentValue,
            inputStreamValues.map { (it.content as InputStreamContentValue).methodName },
            rootContentPanel,
            currentPanel,
            newStack
        ).component
        contentPanel.add(component)
        contentPanel.updateUI()
    }
}
