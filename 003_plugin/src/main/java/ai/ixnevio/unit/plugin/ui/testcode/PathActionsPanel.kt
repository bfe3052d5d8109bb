/*
 * Row of actions for one path: an edit button that asks viewPathPanel to rename the path, followed
 * by a PriorityPanel for the same path. Through HighlightItem, the edit button is visible only
 * while the row is highlighted and is hidden again when the highlight ends.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.component.button.HighlightItem
import ai.ixnevio.unit.plugin.ui.component.button.SPIconButton
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons

import java.awt.Dimension
import java.awt.FlowLayout

import javax.swing.JPanel

class PathActionsPanel(parentPanel: IxnevioComponent, private val viewPathPanel: ViewPathPanel, testManager: TestGenerationManager,
                       path: PathBeingTested) : JPanel(), HighlightItem {

    private var editButton: SPIconButton

    init {
        editButton = SPIconButton(IxnevioIcons.edit(), IxnevioIcons.editHover())
        // Setting the preferred, maximum and minimum size to 30x30 keeps the icon button a fixed
        // square inside the FlowLayout.
        editButton.preferredSize = Dimension(30, 30)
        editButton.maximumSize = Dimension(30, 30)
        editButton.minimumSize = Dimension(30, 30)
        editButton.isVisible = false
        editButton.addActionListener {
            viewPathPanel.editPathName()
        }

        val priorityPanel = PriorityPanel(parentPanel, testManager, path)

        layout = FlowLayout(FlowLayout.LEFT)
        add(editButton)

        add(priorityPanel)
    }

    override fun turnonHighlight() {
        editButton.isVisible = true
        // revalidate() is needed because changing visibility alters the layout of the row.
        revalidate()
    }

    override fun turnofHighlight() {
        editButton.isVisible = false
        revalidate()
    }
}
