/*
 * Drop-down "Filter" button that edits a shared FilterOptions through a popup of checkboxes. Each
 * click builds a fresh popup with rows for passed, failed, disabled, skipped and error. Toggling a
 * row writes that flag, calls every FilterTestsListener with the same FilterOptions instance, then
 * rewrites the button label. The popup is placed under the button, and the label is recomputed
 * just before it shows and again when it closes. The text and notCompiling fields are not edited
 * here.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.content.execution

import ai.ixnevio.unit.plugin.ui.component.button.SPClickableIconLabelButton
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons

import com.intellij.icons.AllIcons
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.ui.popup.PopupPositionManager

import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.GridLayout
import java.awt.Point
import java.awt.event.ActionListener

import javax.swing.BorderFactory
import javax.swing.Icon
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * The superclass receives "Filter" as both of its texts and the down arrow as both of its icons.
 */
internal class FilterPathsButton(
    val filterOptions: FilterOptions,
    filterTestsListeners: List<FilterTestsListener>
) : SPClickableIconLabelButton(
    filter,
    filter,
    AllIcons.General.ArrowDown,
    AllIcons.General.ArrowDown,
    true
) {

    // To use from another context
    private val current = this

    init {
        // The panel and popup are rebuilt on every click, so each checkbox starts from the current
        // value in filterOptions, including changes made elsewhere.
        addActionListener {
            val container = JPanel()
            container.border = BorderFactory.createEmptyBorder(10, 0, 10, 0)
            // There are five rows, one per container.add below. A sixth component would make
            // GridLayout open a second column.
            container.layout = GridLayout(5, 1)
            // No preferred focus component is passed. The minimum size keeps the popup at least
            // 150 by 150 pixels.
            val popup = JBPopupFactory.getInstance().createComponentPopupBuilder(container, null)
                .setMinSize(Dimension(150, 150))
                .createPopup()

            container.add(
                createRow(
                    icon = IxnevioIcons.testPassed(),
                    text = passed,
                    isChecked = filterOptions.passed,
                    action = {
                        (it.source as JCheckBox)
                            .let {
                                // Writes true or false, never null. FilterOptions treats false the
                                // same as null.
                                filterOptions.passed = it.isSelected
                                // toList() copies the listener list, so the loop iterates over a
                                // snapshot taken at this moment.
                                filterTestsListeners.toList().forEach { lt ->
                                    lt.newFilter(filterOptions)
                                }
                                // Refreshes the label at once, so the button shows the change
                                // while the popup is still open.
                                updateButtonText(filterOptions)
                            }
                    }
                )
            )
            container.add(
                createRow(
                    icon = IxnevioIcons.testFailed(),
                    text = failed,
                    isChecked = filterOptions.failed,
                    action = {
                        (it.source as JCheckBox)
                            .let {
                                filterOptions.failed = it.isSelected
                                filterTestsListeners.toList().forEach { lt ->
                                    lt.newFilter(filterOptions)
                                }
                                updateButtonText(filterOptions)
                            }
                    }
                )
            )
            container.add(
                createRow(
                    icon = IxnevioIcons.testDisabled(),
                    text = disabled,
                    isChecked = filterOptions.disabled,
                    action = {
                        (it.source as JCheckBox)
                            .let {
                                filterOptions.disabled = it.isSelected
                                filterTestsListeners.toList().forEach { lt ->
                                    lt.newFilter(filterOptions)
                                }
                                updateButtonText(filterOptions)
                            }
                    }
                )
            )
            container.add(
                createRow(
                    icon = IxnevioIcons.testSkipped(),
                    text = skipped,
                    isChecked = filterOptions.skipped,
                    action = {
                        (it.source as JCheckBox)
                            .let {
                                filterOptions.skipped = it.isSelected
                                filterTestsListeners.toList().forEach { lt ->
                                    lt.newFilter(filterOptions)
                                }
                                updateButtonText(filterOptions)
                            }
                    }
                )
            )

            // The error row uses the generation-error icon. No row exists for notCompiling, so
            // that flag keeps whatever value it already had.
            container.add(
                createRow(
                    icon = IxnevioIcons.generationError(),
                    text = error,
                    isChecked = filterOptions.error,
                    action = {
                        (it.source as JCheckBox)
                            .let {
                                filterOptions.error = it.isSelected
                                filterTestsListeners.toList().forEach { lt ->
                                    lt.newFilter(filterOptions)
                                }
                                updateButtonText(filterOptions)
                            }
                    }
                )
            )

            showPopup(popup = popup)
        }
    }

    /**
     * Collects the active states in fixed order (passed, failed, disabled, skipped, error),
     * regardless of click order. The first becomes the label and the rest are shown as a count.
     * Example: skipped and failed checked gives [Failed, Skipped], so the label reads "Filter:
     * Failed +1". With nothing checked the label is just "Filter".
     */
    private fun updateButtonText(filterOptions: FilterOptions) {
        val allValidStatus = mutableListOf<String>()
        if (filterOptions.passed == true) {
            allValidStatus.add(passed)
        }
        if (filterOptions.failed == true) {
            allValidStatus.add(failed)
        }
        if (filterOptions.disabled == true) {
            allValidStatus.add(disabled)
        }
        if (filterOptions.skipped == true) {
            allValidStatus.add(skipped)
        }
        if (filterOptions.error == true) {
            allValidStatus.add(error)
        }
        val status = if (allValidStatus.isNotEmpty()) {
            var currentStatus = allValidStatus.first()
            if (allValidStatus.size > 1) {
                currentStatus += " +${allValidStatus.size - 1}"
            }
            currentStatus
        } else {
            ""
        }
        // The colon separator is added only when at least one state is active.
        setText("$filter${ if (status.isNotBlank()) ": " else ""}$status")
    }

    /**
     * A null isChecked shows as unchecked. Only the checkbox reacts to clicks, not the icon or the
     * label.
     */
    private fun createRow(icon: Icon, text: String, isChecked: Boolean?, action: ActionListener): JPanel {
        val row = JPanel()
        row.layout = FlowLayout(FlowLayout.LEFT, 10, 0)

        val checkbox = JCheckBox().also {
            it.isSelected = isChecked == true
        }
        val labelIcon = JLabel(icon)
        val label = JLabel(text)

        with(row) {
            add(checkbox)
            add(labelIcon)
            add(label)
        }

        checkbox.addActionListener { action.actionPerformed(it) }

        return row
    }

    private fun showPopup(popup: JBPopup) {
        // Bounds are computed from the button's preferred size, with BOTTOM as the primary
        // position and RIGHT as the second.
        val positionAdjuster = PopupPositionManager.PositionAdjuster(current)

        val bounds = positionAdjuster.adjustBounds(
            current.preferredSize,
            PopupPositionManager.Position.BOTTOM,
            PopupPositionManager.Position.RIGHT
        )

        popup.setSize(bounds.size)
        val location = Point(bounds.x, bounds.y)
        // Both callbacks recompute the label, so it matches filterOptions when the popup opens and
        // after it closes.
        popup.addListener(object : JBPopupListener {
            override fun beforeShown(event: LightweightWindowEvent) {
                updateButtonText(filterOptions)
            }

            override fun onClosed(event: LightweightWindowEvent) {
                updateButtonText(filterOptions)
            }
        })
        // Shows the popup at the computed screen point, with the button as its owner component.
        popup.showInScreenCoordinates(current, location)
    }

}

/**
 * These strings serve as the popup row labels and also as the parts of the button text.
 */
private const val passed = "Passed"
private const val failed = "Failed"
private const val disabled = "Disabled"
private const val skipped = "Skipped"
private const val error = "Error"
private const val filter = "Filter"
