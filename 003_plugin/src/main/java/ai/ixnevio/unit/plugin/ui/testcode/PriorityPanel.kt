/*
 * Shows a small button with a path's priority and lets the user change it through a popup. Each
 * click builds a new popup with HIGH, MEDIUM and LOW items and places it below or to the left of
 * the button. Choosing an item writes that priority into the path's input parameters and marks it
 * as user defined. It then pushes both parameter sets to the test manager through override,
 * refreshes the button text, revalidates the parent panel and closes the popup.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.core.parser.model.Priority
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.component.button.SPButton
import ai.ixnevio.unit.plugin.ui.component.button.SPPopupItemButton

import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.popup.PopupPositionManager

import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.GridLayout
import java.awt.Point
import java.awt.event.ActionEvent

import javax.swing.JButton
import javax.swing.JPanel

class PriorityPanel(private val parentPanel: IxnevioComponent, private val testManager: TestGenerationManager, val path: PathBeingTested): JPanel() {

    private var priorityButton: JButton

    init {
        layout = FlowLayout(FlowLayout.LEFT, 3, 3)

        // The button text starts with the priority at construction time.
        val priority = path.inputParameters.getPriority()

        priorityButton = SPButton(priority.getPriorityText())
        // The font family comes from the button, but the size is the panel's own font size minus
        // 2.
        priorityButton.font = Font(priorityButton.font.name, Font.PLAIN, font.size - 2)
        priorityButton.foreground = IxnevioColors.textDisabled()
        priorityButton.addActionListener {
            openPopup(it)
        }
        add(priorityButton)
    }

    private fun openPopup(actionEvent: ActionEvent) {
        // A new popup is built on every click, so its item listeners capture this popup instance
        // and the current path.
        val popup = generatePriorityPopUp(path)
        val adjuster = PopupPositionManager.PositionAdjuster(priorityButton)
        val preferredSize = popup.content.preferredSize
        val positions = arrayOf(PopupPositionManager.Position.BOTTOM, PopupPositionManager.Position.LEFT)
        // Bounds are computed for the popup content's preferred size with BOTTOM and LEFT as candidate
        // positions.
        val bounds = adjuster.adjustBounds(preferredSize, positions)

        popup.size = bounds.size

        // Shifts the popup 10 pixels to the right of the computed bounds, at the same height.
        val location = Point(bounds.x + 10, bounds.y)
        popup.showInScreenCoordinates(priorityButton, location)
    }

    private fun generatePriorityPopUp(path: PathBeingTested): JBPopup {
        val container = JPanel()
        // Three rows, one per priority item; HIGH is added first, so it sits on top and LOW is at
        // the bottom.
        container.layout = GridLayout(3, 1)

        val popup = JBPopupFactory.getInstance().createComponentPopupBuilder(container, null)
            .setMinSize(Dimension(100, 30))
            .setCancelKeyEnabled(true).setTitle("Priority").createPopup()

        val lowButton = SPPopupItemButton(Priority.LOW.getPriorityText())
        lowButton.addActionListener {
            path.inputParameters.setPriority(Priority.LOW)
            // Every item sets the user-defined flag, so picking the priority that is already shown
            // still marks it as chosen by the user.
            path.inputParameters.setPriorityDefinedByUser(true)
            priorityChanged(popup)
        }

        val midButton = SPPopupItemButton(Priority.MODERATE.getPriorityText())
        midButton.addActionListener {
            path.inputParameters.setPriority(Priority.MODERATE)
            path.inputParameters.setPriorityDefinedByUser(true)
            priorityChanged(popup)
        }

        val highButton = SPPopupItemButton(Priority.HIGH.getPriorityText())
        highButton.addActionListener {
            path.inputParameters.setPriority(Priority.HIGH)
            path.inputParameters.setPriorityDefinedByUser(true)
            priorityChanged(popup)
        }

        container.add(highButton)
        container.add(midButton)
        container.add(lowButton)

        return popup
    }

    private fun priorityChanged(popup: JBPopup) {
        // The edited parameters are pushed to the manager before the UI changes; the button text
        // is then read back from the parameters rather than from the clicked item.
        testManager.inputParameters().override(path.methodInputParameters, path.inputParameters)
        priorityButton.text = path.inputParameters.getPriority().getPriorityText()
        parentPanel.revalidate()
        popup.cancel()
    }

    /**
     * MODERATE is labelled MEDIUM, and any value other than LOW or MODERATE falls into the else
     * branch and is shown as HIGH.
     */
    private fun Priority.getPriorityText(): String {
        return when (this) {
            Priority.LOW -> "LOW"
            Priority.MODERATE -> "MEDIUM"
            else -> "HIGH"
        }
    }
}
