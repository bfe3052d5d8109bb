/*
 * Adds a full-width row showing the disabled paths. It builds a TestPathPanel from the root
 * panel's shared components and passes it to root.createDisabledPathsPanel together with the
 * disabled and full path lists.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

/**
 * Helper class to build the disabled paths row
 *
 */
internal class DisabledPathsRowBuilder(
    private val root: RootMethodAndPathSelectionPanel,
    private val disabledPaths: List<PathBeingTested>,
    private val pathsBeingTested: List<PathBeingTested>,
) {
    operator fun Row.invoke() {
        // Throws if root.current is not a BaseRootPathPanel or if root.viewPathAction is null. The
        // panel gets a new empty mutable map rather than any existing one.
        val testPathPanel =
            TestPathPanel(
                root.referenceEditor,
                root.project,
                root.parentDisposable,
                root.testManager,
                root.current as BaseRootPathPanel,
                root.generateTestCodeButton,
                root.selectAllLabel,
                root.unselectAllLabel,
                root.viewPathAction!!,
                root.container,
                root.pathPhasePanel,
                mutableMapOf(),
                root.pathSelection,
            )
        // The disabled subset and the complete list are both passed, so the panel can relate
        // disabled paths to all paths.
        val disablePathPanel = root.createDisabledPathsPanel(disabledPaths, pathsBeingTested, testPathPanel)
        cell(disablePathPanel).align(AlignX.FILL)
    }
}
