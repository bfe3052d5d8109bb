/*
 * Swaps the root content panel's current view for an InactiveTestPanel built for the selected
 * method, passing the action's own project, editor, disposable and manager through.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.core.parser.model.MethodWithPaths
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project

class ViewInactiveTestAction(
    private val project: Project,
    private val referenceEditor: EditorEx,
    private val parentDisposable: Disposable,
    private val rootContentPanel: IxnevioComponent,
    private val testManager: TestGenerationManager,
    private val selectedMethod: MethodWithPaths,
) {

    fun view() {
        val container = rootContentPanel.component
        // Drops the child at index 0, which assumes the root holds its current view there; on an
        // empty container remove throws.
        container.remove(0)
        val panelToDisplay = InactiveTestPanel(
            project,
            referenceEditor,
            parentDisposable,
            testManager,
            rootContentPanel,
            selectedMethod
        )
        container.add(panelToDisplay.component)
        // Revalidate and then repaint so Swing lays out and redraws the swapped child.
        container.revalidate()
        container.repaint()
    }

}
