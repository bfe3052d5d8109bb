/*
 * Opens the input-parameter view for one tested path by swapping the root content panel's first
 * child for a RootPathInputParametersPanel. A truncated path is first replaced with a copy of its
 * original input parameters when the test manager has them. The resulting path then feeds the
 * context, the stack parameters and the copied PathBeingTested alike.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.core.extractor.input.parameter.MethodInputParameters
import ai.ixnevio.core.extractor.input.parameter.PathInputParameters
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project

class ViewPathAction(
    private val project: Project,
    private val referenceEditor: EditorEx,
    private val parentDisposable: Disposable,
    private val rootContentPanel: IxnevioComponent,
    private val parent: IxnevioComponent,
    private val allPaths: List<PathBeingTested>,
    private val testManager: TestGenerationManager
) {

    fun view(
        pathBeingTested: PathBeingTested
    ) {
        val methodToTest: MethodInputParameters = pathBeingTested.methodInputParameters
        var path: PathInputParameters = pathBeingTested.inputParameters

        // If the lookup returns null, the truncated path is kept as it is.
        if (path.isTruncated) {
            val parameters = testManager.inputParameters()
                .getOriginalInputParameters(methodToTest, path)?.copy()
            if (parameters != null) {
                path = parameters
            }
        }

        val context = MethodPathContext(methodToTest, path)
        val container = rootContentPanel.component
        container.remove(0)
        // The double-bang throws if lastUsedClassLoader is null.
        val loader = testManager.lastUsedClassLoader!!.get()
        val pathParameters = path.inputParameters
        // This lookup uses path after any replacement and falls back to an empty list, so
        // StackInputParameters always receives a non-null original list.
        val originalPathParameters = testManager.inputParameters()
            .getOriginalInputParameters(methodToTest, path)?.inputParameters ?: emptyList()
        val stackInputParameters = StackInputParameters(
            loader,
            context,
            pathParameters,
            originalPathParameters
        )
        val panelToDisplay = RootPathInputParametersPanel(
            project,
            referenceEditor,
            parentDisposable,
            context,
            testManager,
            rootContentPanel,
            parent,
            pathBeingTested.copy(path),
            allPaths,
            stackInputParameters
        )
        container.add(panelToDisplay.component)
        // Revalidate and repaint make Swing lay out and show the new panel.
        container.revalidate()
        container.repaint()
    }
}
