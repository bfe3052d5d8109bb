/*
 * Draws a header row for inactive test cases, with a title button on the left, the count in the
 * center and, when there are any, a dropdown icon on the right. With a nonzero count, clicking any
 * of the three calls view on the given action; with a null action those clicks do nothing.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.component.button.SPButton
import ai.ixnevio.unit.plugin.ui.component.button.SPIconButton
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.Font
import javax.swing.BorderFactory
import javax.swing.JPanel

class ViewInactiveTestPanel(
    val project: Project,
    private val viewInactiveTestAction: ViewInactiveTestAction?,
    inactiveTestCount: Int
) : JPanel() {
    init {
        layout = BorderLayout()
        border = BorderFactory.createEmptyBorder(10, 25, 5, 25)

        val inactiveTestLabel = SPButton("Inactive Test Cases")
        var inActiveTestCountLabel = SPButton("(No test cases)")

        // Zero keeps the plain "(No test cases)" text and adds no click handlers; any other value,
        // even a negative one, shows the number in bold.
        if (inactiveTestCount != 0) {
            inActiveTestCountLabel = SPButton("($inactiveTestCount test cases)")
            inActiveTestCountLabel.font = inActiveTestCountLabel.font.deriveFont(Font.BOLD)
        }

        val dropdownButton = SPIconButton(IxnevioIcons.dropDownCollapsed())
        dropdownButton.addActionListener {
            viewInactiveTestAction?.view()
        }

        add(inactiveTestLabel, BorderLayout.WEST)
        // Without a constraint BorderLayout places this in the center.
        add(inActiveTestCountLabel)
        if (inactiveTestCount != 0) {
            add(dropdownButton, BorderLayout.EAST)
            inactiveTestLabel.addActionListener {
                viewInactiveTestAction?.view()
            }
            inActiveTestCountLabel.addActionListener {
                viewInactiveTestAction?.view()
            }
        }

        background = IxnevioColors.underLinedBackground()
    }
}
