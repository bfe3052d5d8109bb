/*
 * Turns a button action event into a call to the root panel's generateTestCode, ignoring the event
 * itself.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import java.awt.event.ActionEvent

class GenerateTestCodeListener(
    private val panel: RootMethodAndPathSelectionPanel
): (ActionEvent) -> Unit {
    override fun invoke(event: ActionEvent) {
        panel.generateTestCode()
    }
}
