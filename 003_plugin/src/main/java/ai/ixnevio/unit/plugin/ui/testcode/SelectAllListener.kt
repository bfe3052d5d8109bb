/*
 * Checks every checkbox in the root panel's shared pathSelection, then hands both links and the
 * generate button to revalidateSelectionButtons.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import java.awt.event.ActionEvent

class SelectAllListener(
    private val panel: RootMethodAndPathSelectionPanel
): (ActionEvent) -> Unit {
    override fun invoke(event: ActionEvent) {
        panel.pathSelection.forEach { (_, checkbox) ->
            checkbox.isSelected = true
        }
        panel.revalidateSelectionButtons(
            panel.selectAllLabel,
            panel.unselectAllLabel,
            panel.generateTestCodeButton
        )
    }
}
