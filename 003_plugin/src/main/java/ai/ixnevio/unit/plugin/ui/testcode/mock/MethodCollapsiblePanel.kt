/*
 * Builds a collapsible row for one mocked method. A full-width toggle button holds the title on
 * the left. On the right it holds optional copy and delete actions followed by an expand or
 * collapse arrow. The content panel passed in by the caller sits below it. The init block builds
 * the header pieces first and assembles the container last, and the component getter returns that
 * container. Clicking the header flips the button's selected state, swaps the arrow label and
 * shows or hides the content.
 */
package ai.ixnevio.unit.plugin.ui.testcode.mock

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.component.button.SPIconButton
import ai.ixnevio.unit.plugin.ui.component.label.SPLabel
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.Messages
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.components.panels.HorizontalLayout
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Cursor
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * The panel never creates or fills myContent; it only places it under the header and toggles its
 * visibility. expanded sets the initial selected state and arrow, and repeatedCall decides whether
 * the repeat icon and action buttons appear.
 */
class MethodCollapsiblePanel(
    private val myContent: JPanel,
    collapseIcon: Icon,
    expandIcon: Icon,
    private val title: String,
    private val copyCallback: () -> Unit,
    private val canDelete: Boolean,
    private val deleteCallback: () -> Unit,
    private val expanded: Boolean = false,
    private val repeatedCall: Boolean = false,
) : IxnevioComponent {
    /**
     * The header is a JButton used as a container, so a click anywhere on the row that is not
     * handled by a child button fires the toggle listener; its selected flag holds the expanded
     * state.
     */
    private val togglePanel = JButton()
    private val expandIconLabel = JLabel(expandIcon)
    private val collapseIconLabel = JLabel(collapseIcon)
    /**
     * The initial build and the toggle listener both use this panel; the listener swaps the arrow
     * labels inside it.
     */
    private val actionsEastPanel = DialogPanel(HorizontalLayout(15))
    /**
     * This is lateinit because createContainer assigns it as the last init step; reading component
     * before construction finishes would throw.
     */
    private lateinit var container: DialogPanel

    init {
        initToggleButton()
        addTitlePanel()
        addActionsPanel()
        createContainer()
    }

    private fun initToggleButton() = with(togglePanel) {
        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        layout = BorderLayout()
        isSelected = expanded
        preferredSize = Dimension(400, 50)
        border = BorderFactory.createEmptyBorder(0, 10, 0, 0)
        setBorderPainted(false)
        setOpaque(false)
        setContentAreaFilled(true)
        background = JBUI.CurrentTheme.ActionButton.pressedBackground()
        // The flag is flipped before the branch, so isSelected is the new state: true means the
        // row was just expanded. Removing one label and adding the other keeps a single arrow in
        // the row, appended after any action buttons.
        addActionListener {
            isSelected = !isSelected
            if (isSelected) {
                requestFocusInWindow()
                actionsEastPanel.remove(expandIconLabel)
                actionsEastPanel.add(collapseIconLabel)
                myContent.isVisible = true
            } else {
                myContent.requestFocusInWindow()
                actionsEastPanel.remove(collapseIconLabel)
                actionsEastPanel.add(expandIconLabel)
                myContent.isVisible = false
            }
        }
    }

    private fun addTitlePanel() {
        val titlePanel = DialogPanel(HorizontalLayout(10)).apply {
            isOpaque = false
            background = JBUI.CurrentTheme.ActionButton.pressedBackground()
        }
        // Repeated calls get a repeat icon with a tooltip, added before the title text.
        if (repeatedCall) {
            val repeatedLabel = JLabel(IxnevioIcons.repeat()).apply {
                toolTipText = IxnevioBundle.message("repeated_method_call")
            }
            titlePanel.add(repeatedLabel)
        }
        titlePanel.add(SPLabel(title))
        titlePanel.border = IdeBorderFactory.createEmptyBorder(JBUI.insetsLeft(10))
        togglePanel.add(titlePanel, BorderLayout.WEST)
    }

    private fun addActionsPanel() {
        actionsEastPanel.apply {
            isOpaque = false
            background = JBUI.CurrentTheme.ActionButton.pressedBackground()
        }
        // Copy and delete buttons exist only for repeated calls, and delete also needs canDelete,
        // so a non-repeated row shows only the arrow on this side.
        if (this.repeatedCall) {
            val actionsPanel = DialogPanel(HorizontalLayout(10)).apply {
                isOpaque = false
                background = JBUI.CurrentTheme.ActionButton.pressedBackground()
                add(createCopyButton())
                if (canDelete) {
                    add(createDeleteButton())
                }
            }
            actionsEastPanel.add(actionsPanel)
        }

        // The arrow added here matches the selected state set in initToggleButton, so the first
        // click swaps it in step with that state.
        if (expanded) {
            actionsEastPanel.add(collapseIconLabel)
        } else {
            actionsEastPanel.add(expandIconLabel)
        }
        actionsEastPanel.border = IdeBorderFactory.createEmptyBorder(JBUI.insetsRight(20))
        togglePanel.add(actionsEastPanel, BorderLayout.EAST)
    }

    private fun createCopyButton(): SPIconButton {
        val copyButton = SPIconButton(IxnevioIcons.copy(), IxnevioIcons.copyHover())
        copyButton.toolTipText = IxnevioBundle.message("copy_description")
        copyButton.addActionListener {
            copyCallback()
        }
        return copyButton
    }

    private fun createDeleteButton(): SPIconButton {
        val deleteButton = SPIconButton(IxnevioIcons.delete(), IxnevioIcons.deleteHover())
        deleteButton.toolTipText = "Delete"
        // deleteCallback runs only when the user answers Yes; any other answer does nothing.
        deleteButton.addActionListener {
            val messageTitle = "Method Mock Behaviour"
            val answer = Messages.showYesNoDialog(
                "Are you sure you want to delete this " + messageTitle + "?",
                "Delete " + messageTitle,
                IxnevioIcons.ixnevioDefault(),
            )
            if (answer == Messages.YES) {
                deleteCallback()
            }
        }
        return deleteButton
    }

    /**
     * The header sits at NORTH at its preferred height and the content takes CENTER, so hiding the
     * content leaves just the header row.
     */
    private fun createContainer() {
        container = DialogPanel()
        container.layout = BorderLayout()
        container.add(togglePanel, BorderLayout.NORTH)
        container.add(myContent, BorderLayout.CENTER)
    }

    override val component: JComponent get() {
        return container
    }

    override fun revalidate() {

    }

    override fun repopulate() {

    }
}
