/*
 * Builds a bordered footer panel that reports whether a test file exists for the current
 * generation. When testManager reports a file, the panel shows an info label, a file icon and a
 * link naming the file, which opens it on click. A listener keeps the link text in step with
 * renames. Otherwise it shows two info labels instead. A help button on the right opens a help
 * dialog. Everything is built once in the constructor, so which branch is shown is decided only at
 * construction.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.button.HelpButton
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.component.button.Bold
import ai.ixnevio.unit.plugin.ui.component.button.SPLinkButton
import ai.ixnevio.unit.plugin.ui.dialog.HelpPanelDialog
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons

import com.intellij.ui.components.panels.VerticalLayout

import java.awt.BorderLayout

import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JPanel

class NavigateToTestPanel(testManager: TestGenerationManager) : JPanel() {

    init {
        layout = BorderLayout()
        // The top matte line separates the panel from the content above it, and the empty border
        // pads it 15 on top, left and bottom and 30 on the right.
        border = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 0, 0, 0, IxnevioColors.separator()),
            BorderFactory.createEmptyBorder(15, 15, 15, 30)
        )

        val testInfoPanel = JPanel(VerticalLayout(10))
        testInfoPanel.border = BorderFactory.createEmptyBorder(0, 15, 0, 0)

        if (testManager.testFileExists()) {
            // The !! relies on testFileExists() having just returned true; a null name here would
            // throw.
            val testFileName = testManager.getTestFileName()!!

            val linkToTest = SPLinkButton(testFileName, Bold.REGULAR)
            linkToTest.addActionListener {
                testManager.openTestFile()
            }

            val testCodeGeneratedLabel = JLabel(IxnevioBundle.message("test_code_generated_under_folder"))
            testCodeGeneratedLabel.setForeground(IxnevioColors.textInfo())

            testInfoPanel.add(testCodeGeneratedLabel)
            testInfoPanel.add(linkToTest)

            add(JLabel(IxnevioIcons.fileActive()), BorderLayout.WEST)
            // Keeps the link text current when the test file is renamed after this panel was
            // built.
            testManager.addTestRenameListener { newName ->
                linkToTest.text = newName
            }
        } else {
            val testNotGeneratedLabel = JLabel(IxnevioBundle.message("test_code_not_generated"))
            testNotGeneratedLabel.foreground = IxnevioColors.textInfo()

            val pleaseOpenLabel = JLabel(IxnevioBundle.message("test_code_not_generated_warning"))
            pleaseOpenLabel.foreground = IxnevioColors.textInfo()

            testInfoPanel.add(testNotGeneratedLabel)
            testInfoPanel.add(pleaseOpenLabel)
        }

        add(testInfoPanel, BorderLayout.CENTER)

        val helpButton = HelpButton()
        helpButton.addActionListener {
            val dialog = HelpPanelDialog()
            // showAndGet blocks until the dialog is closed, and its result is ignored here.
            dialog.showAndGet()
        }
        add(helpButton, BorderLayout.EAST)
    }
}
