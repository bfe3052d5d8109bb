/*
 * Handles a click on Continue. It first sets the entry for this class and method signature to true
 * in root's cache, then has root load the paths panel for the same method.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.core.parser.model.MethodWithPaths
import java.awt.event.ActionEvent

/**
 * Handles continue button click event
 *
 */
internal class ContinueButtonActionListener(
    private val root: RootMethodAndPathSelectionPanel,
    private val methodWithPaths: MethodWithPaths
) : (ActionEvent) -> Unit {
    override fun invoke(it: ActionEvent) {
        // The key pairs the tested class name with the presentable signature. Overloads with
        // different signatures therefore get separate entries, and a repeat click just writes true
        // again.
        root.cacheClassMethodIdentifierWithComplexity[
                ClassMethodIdentifier(
                    root.testManager.getClassUnderTest().className,
                    methodWithPaths.info.presentableSignature,
                )
        ] = true

        root.loadPathsPanel(methodWithPaths)
    }
}
