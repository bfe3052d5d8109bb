/*
 * Builds an expandable section: a header row holding a toggle icon and the caller's label panel,
 * with the content panel stacked below it. The icon is the only open/closed state: clicking any
 * component inside the label panel swaps it. The content panel starts hidden and is shown only
 * while the icon is the expanded one. When components are added to the content panel, the label
 * wiring runs again and the content visibility is re-synced to the icon.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.content.execution

import ai.ixnevio.unit.plugin.ui.component.opaque.SPTransparentPanel
import ai.ixnevio.unit.plugin.ui.component.opaque.SPTransparentVerticalPanel
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import ai.ixnevio.unit.plugin.ui.utils.IxnevioUIUtil

import java.awt.Cursor
import java.awt.event.ContainerAdapter
import java.awt.event.ContainerEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.JLabel
import javax.swing.JPanel

internal class SPCollapsibleDetailsPanel(
    labelPanel: JPanel,
    contentPanel: JPanel
) : SPTransparentVerticalPanel() {

    private val iconLabel = JLabel(IxnevioIcons.dropDownCollapsed())
    /**
     * Listens on contentPanel. Content added while the section is expanded becomes visible, and
     * content added while collapsed stays hidden.
     */
    private val containerAdapter = object : ContainerAdapter() {
        override fun componentAdded(e: ContainerEvent?) {
            addListenersToLabelPanel(labelPanel)
            contentPanel.isVisible = iconLabel.icon == IxnevioIcons.dropDownExpanded()
        }
    }

    private val mouseAdapter = object : MouseAdapter() {
        override fun mouseClicked(e: MouseEvent?) {
            if (iconLabel.icon == IxnevioIcons.dropDownExpanded()) {
                iconLabel.icon = IxnevioIcons.dropDownCollapsed()
            } else {
                iconLabel.icon = IxnevioIcons.dropDownExpanded()
            }
            // While the content panel is empty, its visibility is left unchanged. The icon can
            // still flip, and the next addition brings visibility back in line.
            if (contentPanel.components.isNotEmpty()) {
                contentPanel.isVisible = iconLabel.icon == IxnevioIcons.dropDownExpanded()
            }
        }
    }

    init {
        val labelRow = SPTransparentPanel()
        contentPanel.isVisible = false

        labelRow.add(iconLabel)
        labelRow.add(labelPanel)

        addListenersToLabelPanel(labelPanel = labelPanel)
        contentPanel.addContainerListener(containerAdapter)

        add(labelRow)
        add(contentPanel)
    }

    private fun addListenersToLabelPanel(labelPanel: JPanel) {
        // Wires every component that findAllComponents returns, so clicks on nested children also
        // toggle the section.
        IxnevioUIUtil.findAllComponents(labelPanel)
            .forEach { component ->
                component.cursor = Cursor(Cursor.HAND_CURSOR)
                // Skips components that already carry this adapter. Adding it twice would fire two
                // toggles per click and leave the section unchanged.
                var hasMouseAdapter = false
                component.mouseListeners.forEach {
                    if(it == mouseAdapter) {
                        hasMouseAdapter = true
                        return@forEach
                    }
                }
                if (!hasMouseAdapter) {
                    component.addMouseListener(mouseAdapter)
                }
            }
    }

}
