package ai.ixnevio.unit.plugin.ui.testcode

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

class TestPathRow(
    private val panel: RootMethodAndPathSelectionPanel,
    private val path: PathBeingTested,
    private val pathsBeingTested: List<PathBeingTested>
): (Row) -> Unit {
    override fun invoke(row: Row) {
        // Each row gets a new TestPathPanel with its own empty map of phase texts, but all rows share
        // the window-wide selection that the select and unselect listeners iterate.
        val testPathPanel = TestPathPanel(
            referenceEditor = panel.referenceEditor,
            project = panel.project,
            parentDisposable = panel.parentDisposable,
            testManager = panel.testManager,
            baseRootPathPanel = panel.current as BaseRootPathPanel,
            button = panel.generateTestCodeButton,
            selectAllLabel = panel.selectAllLabel,
            unselectAllLabel = panel.unselectAllLabel,
            viewPathAction = panel.viewPathAction!!,
            container = panel.container,
            pathPhasePanel = panel.pathPhasePanel,
            stringPhasePanel = mutableMapOf(),
            pathSelection = panel.pathSelection
        )

        row.cell(testPathPanel.createPathPanel(path, pathsBeingTested, true).component)
            .align(AlignX.FILL)
    }
}
