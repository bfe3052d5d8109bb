/*
 * Builds a review dialog that lists test methods in three groups (new, obsolete and updated), each
 * keyed by a method name and parameter text and mapped to the change summaries of its tests. The
 * constructor calls DialogWrapper's init(), which asks for the center, north and south panels. The
 * center nests UI DSL panels: group header and details, then one row per method, a hidden list of
 * that method's tests, and under each test a hidden list of branch conditions. Dropdown buttons
 * flip the visibility of those hidden panels and revalidate the shared centerPanel. The north
 * panel's regenerate button runs the caller's listener and closes the dialog; the south panel
 * offers help and close.
 */
package ai.ixnevio.unit.plugin.ui.dialog

import ai.ixnevio.core.reconciliator.review.SourceCodeChangeSummary
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.button.HelpButton
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.component.button.SPClickableIconLabelButton
import ai.ixnevio.unit.plugin.ui.component.button.SPIconButton
import ai.ixnevio.unit.plugin.ui.component.label.SPBoldLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPCommentLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPLabel
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import ai.ixnevio.versionspecific.PlatformCommonFacade

import com.intellij.collaboration.ui.CollaborationToolsUIUtil
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.awt.event.ActionListener

import javax.swing.BorderFactory
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.border.CompoundBorder

/**
 * The three count parameters are shown in the group headers as passed in; they are not computed
 * from the maps, so a count can differ from the number of rows listed under it.
 */
class ReviewChangesDialog(
    private val newTestMethods: Map<Pair<String, String>, List<SourceCodeChangeSummary>>,
    private val obsoleteTestMethods: Map<Pair<String, String>, List<SourceCodeChangeSummary>>,
    private val updatedTestMethods: Map<Pair<String, String>, List<SourceCodeChangeSummary>>,

    private val newTestMethodsCount: Int,
    private val obsoleteTestMethodsCount: Int,
    private val updatedTestMethodsCount: Int, action: ActionListener, className: String
) : DialogWrapper(true) {

    /**
     * Lets the button lambdas below call close on the dialog itself.
     */
    private val current = this
    /**
     * Assigned in createCenterPanel before any content is built; every expand or collapse listener
     * revalidates it so the scroll pane re-lays out after a visibility change.
     */
    internal lateinit var centerPanel: JPanel
    /**
     * This and the next two panels are assigned only when their map is non-empty; reading an
     * unassigned one throws UninitializedPropertyAccessException.
     */
    internal lateinit var newMethodsPanel: JPanel
    internal lateinit var obsoleteMethodsPanel: JPanel
    internal lateinit var updatedMethodsPanel: JPanel
    private val action: ActionListener

    internal val commonFacade = PlatformCommonFacade()

    /**
     * action and title must be set before init(), because init() makes the framework build the
     * north panel, which reads action.
     */
    init {
        this.action = action;
        title = IxnevioBundle.message("test_case_update") + " - " + className
        this.init()
    }

    /**
     * A single GridBag cell with fill BOTH and weights of 1.0 makes the scroll pane take all space
     * the dialog gives the center.
     */
    override fun createCenterPanel(): JComponent {
        centerPanel = JPanel(GridBagLayout());
        val basePanel = createCentralBasePanel()
        val constraints = GridBagConstraints()
        constraints.fill = GridBagConstraints.BOTH
        constraints.weightx = 1.0
        constraints.weighty = 1.0

        centerPanel.add(basePanel, constraints)
        return centerPanel
    }

    private fun createCentralBasePanel(): JComponent {
        val basePanel = JBScrollPane(this.createBasePanel());
        // The same size is used for minimum and preferred, so the dialog opens at 600 by 540 and
        // cannot shrink below it.
        val dimension = Dimension(600, 540)
        basePanel.minimumSize = dimension
        basePanel.preferredSize = dimension

        // Keep the scroll pane's preferred size in step with its actual size
        basePanel.addComponentListener(object : ComponentAdapter() {
            // Without this, a revalidate after a toggle would fall back to the 600 by 540
            // preferred size and undo a resize done by the user.
            override fun componentResized(e: ComponentEvent) {
                val panelSize = basePanel.size
                basePanel.preferredSize = panelSize
                centerPanel.revalidate()
            }
        })
        return basePanel
    }

    private fun createBasePanel(): JPanel {
        val dialogPanel = panel {
            // When all three maps are empty, only this message row is shown and no group panel is
            // built.
            if (this@ReviewChangesDialog.newTestMethods.isEmpty() && obsoleteTestMethods.isEmpty() && updatedTestMethods.isEmpty()) {
                row {
                    commonFacade.customize(
                        cell(SPBoldLabel("Source file changes detected! Please regenerate the tests."))
                            .align(AlignX.FILL).align(AlignY.FILL),
                        10, 10, 10, 10
                    )
                }
            }
            // The groups are added in a fixed order: new, obsolete, updated. The first two drop
            // the gap below them so the groups sit flush.
            if (!newTestMethods.isEmpty()) {
                newMethodsPanel = createMethodsPanel(
                    this@ReviewChangesDialog.newTestMethods,
                    IxnevioBundle.message("new_identified_test_case"),
                    IxnevioIcons.newStamp(),
                    this@ReviewChangesDialog.newTestMethodsCount
                )
                row {
                    cell(newMethodsPanel).align(AlignX.FILL)
                }.bottomGap(BottomGap.NONE)
            }
            if (!obsoleteTestMethods.isEmpty()) {
                obsoleteMethodsPanel = createMethodsPanel(
                    this@ReviewChangesDialog.obsoleteTestMethods,
                    IxnevioBundle.message("obsolete_test_case"),
                    IxnevioIcons.obsoleteStamp(),
                    this@ReviewChangesDialog.obsoleteTestMethodsCount
                )
                row {
                    cell(obsoleteMethodsPanel).align(AlignX.FILL)
                }.bottomGap(BottomGap.NONE)
            }
            if (!updatedTestMethods.isEmpty()) {
                updatedMethodsPanel = createMethodsPanel(
                    this@ReviewChangesDialog.updatedTestMethods,
                    IxnevioBundle.message("updated_test_case"),
                    IxnevioIcons.updatedStamp(),
                    this@ReviewChangesDialog.updatedTestMethodsCount
                )
                row {
                    cell(updatedMethodsPanel).align(AlignX.FILL)
                }
            }
        }

        // The same color is passed for light and dark themes, so the background does not change
        // with the theme; every sub-panel repeats this so no default background shows through.
        dialogPanel.background = JBColor(IxnevioColors.tabsHover(), IxnevioColors.tabsHover())

        return dialogPanel
    }

    /**
     * Combines a header (icon, count and title) with one row per method from the given map.
     */
    private fun createMethodsPanel(
        testMethods: Map<Pair<String, String>, List<SourceCodeChangeSummary>>,
        subTitle: String,
        icon: Icon,
        testMethodsCount: Int
    ): JPanel {
        val testDetailsPanel = createTestDetailsPanel(testMethods)

        val dialogPanel = panel {

            row {
                commonFacade.customize(
                    cell(createHeaderPanel(subTitle, icon, testMethodsCount)).align(AlignX.FILL),
                    10, 0, 10, 0
                )
            }
            row {
                cell(testDetailsPanel).align(AlignX.FILL)
            }
        }
        dialogPanel.background = JBColor(IxnevioColors.tabsHover(), IxnevioColors.tabsHover())

        return dialogPanel
    }

    /**
     * Rows follow the map's own iteration order.
     */
    private fun createTestDetailsPanel(testMethods: Map<Pair<String, String>, List<SourceCodeChangeSummary>>): JPanel {
        val dialogPanel = panel() {
            for (testMethod in testMethods) {
                val valuePanel = createTestPanel(testMethod)
                row {
                    cell(valuePanel).align(AlignX.FILL)
                }
            }
        }
        dialogPanel.background = JBColor(IxnevioColors.tabsHover(), IxnevioColors.tabsHover())
        return dialogPanel
    }

    /**
     * The paths panel is built first because the method-name row's dropdown needs a reference to
     * it in order to toggle it. The shown test count is the size of the entry's summary list, e.g.
     * three summaries give "(3 Test cases)".
     */
    internal fun createTestPanel(testMethod: Map.Entry<Pair<String, String>, List<SourceCodeChangeSummary>>): JPanel {
        val methodPathsPanel = createMethodPaths(testMethod)
        val dialogPanel = panel {
            row {
                commonFacade.customize(
                    cell(
                        createMethodNamePanel(
                            testMethod.key,
                            methodPathsPanel,
                            testMethod.value.size
                        )
                    ).align(AlignX.FILL),
                    0, 90, 0, 0
                )
            }
            // The tests list starts hidden and appears only after the method's dropdown is
            // clicked.
            row {
                commonFacade.customize(
                    cell(methodPathsPanel).align(AlignX.FILL),
                    0, 120, 0, 25
                ).visible(false)
            }
        }

        dialogPanel.background = JBColor(IxnevioColors.tabsHover(), IxnevioColors.tabsHover())
        return dialogPanel
    }

    /**
     * Builds one test row per change summary of the method, each with its own collapsible branch
     * list.
     */
    private fun createMethodPaths(testMethod: Map.Entry<Pair<String, String>, List<SourceCodeChangeSummary>>): JPanel {
        val dialogPanel = panel {
            for (testMethodValue in testMethod.value) {
                val valuePanel = createValuePanel(testMethodValue)
                row {
                    cell(valuePanel).align(AlignX.FILL)
                }
            }
        }

        return dialogPanel
    }

    /**
     * Header row for a group, such as "4 <obsolete title>" next to the group's stamp icon.
     */
    internal fun createHeaderPanel(subTitle: String, icon: Icon, testCount: Int): JPanel {
        val dialogPanel = panel {
            row {
                val button = SPIconButton(icon)
                commonFacade.customize(
                    cell(button).align(AlignX.LEFT),
                    0, 10, 0, 0
                )
                // The label's offset is reduced by the icon's preferred width so the label's
                // position does not depend on the icon's size; for example, a width of 24 gives 90
                // - 24 = 66.
                commonFacade.customize(
                    cell(SPBoldLabel("$testCount $subTitle")).align(AlignX.LEFT),
                    0, 90 - button.preferredSize.width, 0, 0
                )

            }
        }
        dialogPanel.background = JBColor(IxnevioColors.tabsHover(), IxnevioColors.tabsHover())

        return dialogPanel
    }

    /**
     * Builds a method's row: a text-less dropdown button, the name and parameters in the disabled
     * text color, and the test count.
     */
    internal fun createMethodNamePanel(
        methodSignature: Pair<String, String>,
        methodPathsPanel: JPanel,
        testCount: Int
    ): JPanel {
        // The two icons are given for the two dropdown states; the trailing true is passed through
        // to the button unchanged.
        val button = SPClickableIconLabelButton(
            "", "",
            IxnevioIcons.dropDownExpanded(),
            IxnevioIcons.dropDownCollapsed(), true
        )
        // Expands or collapses the method's test list
        button.addActionListener {
            methodPathsPanel.isVisible = !methodPathsPanel.isVisible
            centerPanel.revalidate()
        }


        // The first element of the key pair is shown as the method name and the second as its
        // parameter text, separated by one space.
        val methodName = methodSignature.first;
        val methodParams = methodSignature.second;

        val dialogPanel = panel {
            row {
                commonFacade.customize(
                    cell(button).align(AlignX.LEFT),
                    0, 10, 0, 10
                )
                val label = SPLabel("$methodName $methodParams")
                label.foreground = IxnevioColors.textDisabled();
                commonFacade.customize(
                    cell(label),
                    0, 0, 0, 5
                )
                cell(SPLabel("($testCount Test cases)")).align(AlignX.LEFT)

            }
        }

        dialogPanel.isVisible = true
        dialogPanel.background = JBColor(IxnevioColors.tabsHover(), IxnevioColors.tabsHover())
        return dialogPanel
    }

    /**
     * Builds one test's row with a dropdown that reveals its branch conditions, which start
     * hidden.
     */
    internal fun createValuePanel(testMethodValue: SourceCodeChangeSummary): JPanel {
        val branchesPanel = createBranchesPanel(testMethodValue)
        val dialogPanel = panel {
            row {
                val testName: String = testMethodValue.testName
                cell(
                    createTestNamePanel(testName, branchesPanel)
                ).align(AlignX.FILL)
            }
            row {
                commonFacade.customize(
                    cell(branchesPanel).align(AlignX.FILL),
                    0, 50, 0, 0
                ).visible(false)
            }
        }

        dialogPanel.isVisible = true
        dialogPanel.background = JBColor(IxnevioColors.tabsHover(), IxnevioColors.tabsHover())

        return dialogPanel
    }

    /**
     * Lists each branch of the summary as its condition followed by the value it was evaluated to.
     */
    private fun createBranchesPanel(testMethodValue: SourceCodeChangeSummary): JPanel {
        val dialogPanel = panel() {
            val branches = testMethodValue.branches
            for (branch in branches) {
                row {

                    // A branch with a null expression shows the bundle's "not_detected" text
                    // instead.
                    val expression = branch.expression ?: IxnevioBundle.message("not_detected")
                    commonFacade.customize(
                        cell(SPCommentLabel(expression)),
                        0, 0, 0, 0
                    )
                    // The Boolean is printed and capitalized, so true shows as " :True" and false
                    // as " :False".
                    val labelEvaluation = cell(
                        SPCommentLabel(
                            " :" + StringUtil.capitalize(
                                branch.isEvaluatedAs.toString()
                            )
                        )
                    ).component
                    // True values use the success color and false values use the error color.
                    labelEvaluation.foreground = if (branch.isEvaluatedAs) {
                        IxnevioColors.textSuccess();
                    } else IxnevioColors.textError()
                }
            }
        }

        dialogPanel.background = JBColor(IxnevioColors.tabsHover(), IxnevioColors.tabsHover())
        return dialogPanel
    }

    internal fun createTestNamePanel(testName: String, branchDetailsPanel: JPanel): JPanel {

        val button = SPClickableIconLabelButton(
            "", "",
            IxnevioIcons.dropDownExpanded(),
            IxnevioIcons.dropDownCollapsed(), true
        )
        // Expands or collapses the test's branch details
        button.addActionListener {
            branchDetailsPanel.isVisible = !branchDetailsPanel.isVisible
            centerPanel.revalidate()
        }

        val dialogPanel = panel {
            row {
                commonFacade.customize(
                    cell(button).align(AlignX.LEFT),
                    0, 10, 0, 10
                )
                cell(SPLabel(testName)).align(AlignX.LEFT)
            }
        }

        dialogPanel.background = JBColor(IxnevioColors.tabsHover(), IxnevioColors.tabsHover())
        return dialogPanel
    }

    /**
     * Top strip with a summary label on the left and the regenerate button on the right, separated
     * from the content above by a one-unit top line and 10 units of padding.
     */
    override fun createNorthPanel(): JComponent {

        val northPanel = JPanel()
        northPanel.layout = BorderLayout()

        val regenerateTestButtonSmall = CollaborationToolsUIUtil.defaultButton(
            JButton(
                IxnevioBundle.message(
                    "regenerate_test_code"
                )
            )
        )

        // Both listeners fire on one click. The dialog closes with CANCEL_EXIT_CODE, so showAndGet
        // returns false even after a regenerate.
        regenerateTestButtonSmall.addActionListener(action)
        regenerateTestButtonSmall.addActionListener {
            current.close(DialogWrapper.CANCEL_EXIT_CODE)
        }

        val textPanel = JLabel(IxnevioBundle.message("test_case_update_summary"))
        northPanel.add(textPanel, BorderLayout.WEST)
        northPanel.add(regenerateTestButtonSmall, BorderLayout.EAST)
        northPanel.border = CompoundBorder(
            JBUI.Borders.customLine(
                IxnevioColors.separator(),
                1, 0, 0, 0
            ),
            BorderFactory.createEmptyBorder(10, 0, 0, 0)
        )
        return northPanel;
    }

    /**
     * Replacing the south panel removes DialogWrapper's default OK and Cancel buttons. Close also
     * exits with CANCEL_EXIT_CODE.
     */
    override fun createSouthPanel(): JComponent {

        val footerPanel = JPanel()
        footerPanel.layout = BorderLayout()

        val helpButton = HelpButton()
        // Opens the help dialog modally; this blocks until the help dialog is closed.
        helpButton.addActionListener {
            val dialog = HelpPanelDialog()
            dialog.showAndGet()
        }

        val closeButton = JButton("Close")

        closeButton.addActionListener {
            current.close(DialogWrapper.CANCEL_EXIT_CODE)
        }

        val actionsButtons = JPanel()
        actionsButtons.add(closeButton)
        footerPanel.add(helpButton, BorderLayout.WEST)
        footerPanel.add(actionsButtons, BorderLayout.EAST)
        return footerPanel
    }
}
