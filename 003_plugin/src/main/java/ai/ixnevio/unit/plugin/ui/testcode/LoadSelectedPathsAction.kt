/*
 * Wraps a call to root.loadPathsPanel for a chosen method as a no-argument function object.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.core.parser.model.MethodWithPaths

internal class LoadSelectedPathsAction(

    private val root: RootMethodAndPathSelectionPanel,
    private val newSelectedMethod: MethodWithPaths
    ) : () -> Unit {
        override fun invoke() {
            root.loadPathsPanel(newSelectedMethod)
        }
    }

/**
 * Creates the action and invokes it at once, so the effect matches calling
 * root.loadPathsPanel(method) directly.
 */
internal fun refreshAfterMethodSelected(root: RootMethodAndPathSelectionPanel, method: MethodWithPaths) =
    LoadSelectedPathsAction(root, method)()
