/*
 * Builds the row above the path list: a label with the active test count that takes the spare
 * width, and a right-aligned generate button. The button is stored on the root panel, where
 * TestPathRow and the select and unselect listeners later read it, and it starts disabled.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.component.label.SPLabel
import com.intellij.collaboration.ui.CollaborationToolsUIUtil
import com.intellij.ide.HelpTooltip
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import java.awt.Dimension

class MethodPathsButtonsRow(
    private val activeTestCount: Int,
    private val panel: RootMethodAndPathSelectionPanel
): (Row) -> Unit {
    override fun invoke(row: Row) {
        row.cell(
            SPLabel(
                IxnevioBundle.message("showing_active_test_cases_selected_method", activeTestCount)
            )
        ).resizableColumn()
            .align(AlignX.LEFT)

        // Must be assigned before the lines below, which all act on this field rather than on a
        // local.
        panel.generateTestCodeButton =
            row.button(
                IxnevioBundle.message("generated_test_code"),
                GenerateTestCodeListener(panel)
            ).align(AlignX.RIGHT)
                .component

        CollaborationToolsUIUtil.defaultButton(panel.generateTestCodeButton)
        panel.generateTestCodeButton.setPreferredSize(Dimension(100, 35))
        panel.generateTestCodeButton.setEnabled(false)
        val tooltip = HelpTooltip()
            .setTitle(IxnevioBundle.message("generated_test_code_help"))
            .setLocation(HelpTooltip.Alignment.CURSOR)
        tooltip.installOn(panel.generateTestCodeButton)
    }
}
