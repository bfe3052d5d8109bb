/*
 * Builds the Swing row for one tested path in a path selection view. The first line holds a
 * selection checkbox with the path view, a branches toggle and a status area. A second line, which
 * the toggle shows and hides, lists the path's branches. Checkboxes, phase panels and status
 * strings are cached per PathBeingTested in maps passed to the constructor, so rebuilding a row
 * reuses the same checkbox, panel or text. Each checkbox change refreshes the select-all and
 * unselect-all links and the shared button. Hovering a row asks baseRootPathPanel to highlight the
 * path in the editor, and leaving clears the highlight.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.component.button.SPClickableIconLabelButton
import ai.ixnevio.unit.plugin.ui.component.button.SPMoreActionsOnPathButton
import ai.ixnevio.unit.plugin.ui.component.highlight.HighlightPanel
import ai.ixnevio.unit.plugin.ui.component.highlight.highlight
import ai.ixnevio.unit.plugin.ui.component.label.SPBoldLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPClickableLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPCommentLabel
import ai.ixnevio.unit.plugin.ui.utils.IxnevioEditorUtil
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.event.ActionListener
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.border.CompoundBorder

/**
 * The three maps belong to the caller and are filled here on first use of each path, so they must
 * outlive any single call to createPathPanel. The button and the two links are shared by all rows
 * and are updated from every row's checkbox.
 */
class TestPathPanel(
    private val referenceEditor: EditorEx,
    private val project: Project,
    private val parentDisposable: Disposable,
    private val testManager: TestGenerationManager,
    private val baseRootPathPanel: BaseRootPathPanel,
    private var button: JButton,
    private var selectAllLabel: ActionLink,
    private var unselectAllLabel: ActionLink,
    private val viewPathAction: ViewPathAction,
    private var container: JPanel,
    private var pathPhasePanel: MutableMap<PathBeingTested, PhasePanel>,
    private var stringPhasePanel: MutableMap<PathBeingTested, String>,
    private var pathSelection: MutableMap<PathBeingTested, JCheckBox>,
) {

    fun createPathPanel(
        path: PathBeingTested,
        allPaths: List<PathBeingTested>,
        canNavigateToPath: Boolean,
    ): HighlightPanel {

        // Requires a non-empty allPaths: on an empty list lastIndex is -1 and the lookup throws.
        // The last row is the one whose bottom separator is omitted.
        val isLastPath = allPaths[allPaths.lastIndex] == path

        val viewPathPanel = createViewPathPanel(path, allPaths, canNavigateToPath, project, testManager)

        // Only a RootMethodAndPathSelectionPanel owner gets the live PhasePanel. Any other owner
        // gets a fixed status text instead.
        val testedPanel = if (baseRootPathPanel is RootMethodAndPathSelectionPanel) {
            createPathTestedPanel(path)
        } else {
            createPathTestedInactivePanel(path)
        }

        // The first two paths start expanded. For example, position 0 or 1 gives true and position
        // 2 gives false. If path is missing, indexOf returns -1, which also counts as expanded.
        val position = allPaths.indexOf(path)
        val firstTwo = position <= 1
        val branchesDetailsPanel = createBranchesPanel(path)
        // The toggle's initial state and the details panel's initial visibility both come from
        // firstTwo, so the icon matches what is shown.
        val branchesButton = createBranchesButton(firstTwo) {
            // toggle branch panel on click
            branchesDetailsPanel.isVisible = !branchesDetailsPanel.isVisible
        }

        val branchesButtonPanel = JPanel(BorderLayout()).apply {
            add(branchesButton, BorderLayout.NORTH)
            // The 15 px top border sets the toggle lower, into the 90x40 box fixed just below, so
            // it lines up with the taller path view.
            border = BorderFactory.createEmptyBorder(15, 0, 0, 0)
        }.apply {
            val size = Dimension(90, 40)
            setSize(size)
            minimumSize = size
            preferredSize = size
        }

        val firstLinePanel = panel {
            row {
                cell(viewPathPanel)
                cell(branchesButtonPanel)
                cell(testedPanel).align(AlignX.RIGHT)
            }
        }

        val secondLinePanel = panel {
            row {
                cell(branchesDetailsPanel).align(AlignX.FILL)
                    .visible(firstTwo) // initially visible only for the first 2 paths, toggled by the branches button
            }
        }.apply {
            border = BorderFactory.createEmptyBorder(0, 30, 0, 0)
        }

        // Every row except the last draws a 1 px bottom line, so no separator trails after the
        // final path.
        val pathSeparator = if (!isLastPath) {
            BorderFactory.createMatteBorder(0, 0, 1, 0, IxnevioColors.separator())
        } else {
            BorderFactory.createEmptyBorder()
        }

        val pathPanel = DialogPanel(VerticalLayout(0)).apply {
            add(firstLinePanel)
            add(secondLinePanel)
            border = CompoundBorder(
                pathSeparator,
                JBUI.Borders.empty(10, 20, 10, 10),
            )
        }

        // highlight panel
        return createHighlightablePanel(path, pathPanel)
    }

    private fun createPathTestedPanel(path: PathBeingTested): JPanel {
        val moreButton = SPMoreActionsOnPathButton(project, testManager, baseRootPathPanel, viewPathAction, path)

        // Reusing the cached PhasePanel keeps its state across rebuilds. Adding it to a new
        // rightPanel removes it from any previous Swing parent.
        val testPhasePanel = if (pathPhasePanel.containsKey(path)) {
            // return previous panel
            pathPhasePanel[path]!!
        } else {
            PhasePanel(testManager, path).also { pathPhasePanel[path] = it }
        }

        val rightPanel = JPanel().apply {
            border = BorderFactory.createEmptyBorder()
            layout = FlowLayout(FlowLayout.RIGHT, 10, 0)

            add(testPhasePanel)
            add(moreButton)
        }

        return rightPanel
    }

    private fun createPathTestedInactivePanel(path: PathBeingTested): JPanel {
        val moreButton = SPMoreActionsOnPathButton(project, testManager, baseRootPathPanel, viewPathAction, path)

        val testStatusPanel = if (stringPhasePanel.containsKey(path)) {
            // return previous status
            stringPhasePanel[path]!!
        } else {
            // Deleted takes precedence over Disabled, and any other path is reported as ignored.
            // The text is stored on first build, so later flag changes do not show while the map
            // keeps the entry.
            when {
                path.inputParameters.isDeleted ->
                    "Deleted"

                path.inputParameters.isDisabled ->
                    "Disabled"

                else -> "Ignored By System"
            }.also { stringPhasePanel[path] = it }
        }

        val rightPanel = JPanel().apply {
            border = BorderFactory.createEmptyBorder()
            layout = FlowLayout(FlowLayout.RIGHT, 10, 0)

            add(SPBoldLabel(testStatusPanel))
            add(moreButton)
        }

        return rightPanel
    }

    fun clearHighlights() {
        baseRootPathPanel.clearHighlights()
    }

    /**
     * The parameter shadows the constructor's button. The caller in this class passes that same
     * button.
     */
    private fun revalidateSelectionButtons(button: JButton) {
        val allPathsAreSelected = allPathsAreSelected()
        // The select-all link is visible exactly when the unselect-all link is hidden.
        selectAllLabel.isVisible = !allPathsAreSelected
        unselectAllLabel.isVisible = allPathsAreSelected

        // enable the button only while any path is selected
        button.isEnabled = anyPathIsSelected()
    }

    /**
     * With an empty map this returns true, so the unselect-all link shows while the button stays
     * disabled.
     */
    private fun allPathsAreSelected() = pathSelection.all { it.value.isSelected }

    private fun anyPathIsSelected() = pathSelection.any { it.value.isSelected }

    private fun createHighlightablePanel(path: PathBeingTested, pathPanel: DialogPanel): HighlightPanel {
        val highlightPanel = highlight { pathPanel }
        // Wraps pathPanel in a highlight container. The mouse listener drives the editor highlight
        // for the whole row.
        highlightPanel.addMouseListener(
            object : MouseAdapter() {
                override fun mouseEntered(e: MouseEvent?) {
                    baseRootPathPanel.highlightEditorMethodPath(path.methodModel, path.pathModel)
                    // Revalidates the shared container so the layout refreshes after the highlight
                    // changes.
                    container.revalidate()
                }

                override fun mouseExited(e: MouseEvent?) {
                    clearHighlights()
                    container.revalidate()
                }
            },
        )
        return highlightPanel
    }

    private fun createViewPathPanel(
        path: PathBeingTested,
        allPaths: List<PathBeingTested>,
        canNavigateToPath: Boolean,
        project: Project,
        testManager: TestGenerationManager,
    ): DialogPanel {

        // Reusing the cached checkbox keeps the user's selection when rows are rebuilt. That
        // selection also feeds allPathsAreSelected and anyPathIsSelected.
        val checkBoxPathSelection = if (path in pathSelection.keys) {
            // return previous checkbox if already cached
            pathSelection[path]!!
        } else {
            JCheckBox().also { pathSelection[path] = it }
        }

        val viewPathPanel = panel {
            row {
                cell(checkBoxPathSelection).align(AlignX.LEFT)

                // Navigation is turned off by passing null for the action when canNavigateToPath
                // is false.
                cell(
                    ViewPathPanel(
                        project,
                        testManager,
                        path,
                        allPaths,
                        baseRootPathPanel,
                        if (canNavigateToPath) viewPathAction else null,
                        persistNameChange = true,
                        root = true,
                    ),
                ).align(AlignX.LEFT)
            }
        }

        // Listeners are added each time the row is built, including on a cached checkbox. Each one
        // recomputes the same state from pathSelection, so the result does not depend on how many
        // run.
        checkBoxPathSelection.addItemListener {
            // check all buttons to see if all are selected / allPathsAreSelected()
            // show or hide select all\unselect buttons based on that
            revalidateSelectionButtons(button)
        }

        // Fixes the left block at 400x40 so the toggle and status columns start at the same x in
        // every row.
        val size = Dimension(400, 40).apply {
            viewPathPanel.preferredSize = this
            viewPathPanel.maximumSize = this
            viewPathPanel.minimumSize = this
        }
        // Binds the panel's validators to parentDisposable so they are released with it.
        viewPathPanel.registerValidators(parentDisposable)
        return viewPathPanel
    }

    private fun createBranchesButton(isOpen: Boolean, action: ActionListener): JComponent {
        val dimension = Dimension(90, 20)
        // The same text serves both states. The two icons swap on toggling, and isOpen picks the
        // starting one.
        val toggleButton = SPClickableIconLabelButton(
            IxnevioBundle.message("branches"),
            IxnevioBundle.message("branches"),
            AllIcons.Actions.FindAndShowNextMatchesSmall,
            AllIcons.Actions.FindAndShowPrevMatchesSmall,
            isOpen,
        )

        toggleButton.addActionListener(action)
        toggleButton.size = dimension
        toggleButton.preferredSize = dimension
        toggleButton.border = BorderFactory.createEmptyBorder(0, 0, 0, 0)
        return toggleButton
    }

    private fun createBranchesPanelWithNoBranches(): DialogPanel {
        return DialogPanel(VerticalLayout(0, 2)).apply {
            add(SPCommentLabel(IxnevioBundle.message("no_branches")))
        }
    }

    private fun createBranchesPanel(path: PathBeingTested): DialogPanel {
        // A path with no branches still gets a details panel, holding only a message, so the
        // toggle always has something to show.
        return if (path.pathModel.branches.isEmpty()) {
            createBranchesPanelWithNoBranches()
        } else {
            createBranchesPanelWithBranches(path)
        }
    }

    private fun createBranchesPanelWithBranches(path: PathBeingTested): DialogPanel {
        return DialogPanel(VerticalLayout(0, 2)).apply {
            path.pathModel.branches.forEach { branch ->

                val moveToListener = ActionListener {
                    IxnevioEditorUtil.moveToRange(referenceEditor, branch.range)
                }
                // A branch with no expression shows the localized not_detected text but stays
                // clickable.
                val branchLabel = SPClickableLabel(branch.expression ?: IxnevioBundle.message("not_detected"), moveToListener).apply {
                    val originalFont = font
                    // Inside this apply, font and foreground resolve to the label, since Font has
                    // neither. The label keeps its font name and style at 2 points smaller, drawn
                    // in the disabled text color. For example, a 13 pt font becomes 11 pt.
                    val newFont = Font(originalFont.name, originalFont.style, font.size - 2).apply {
                        font = this
                        foreground = IxnevioColors.textDisabled()
                    }
                }

                // Shows the evaluation as ": true" or ": false", in the success color for true and
                // the error color for false.
                val labelEvaluation = SPCommentLabel(": ${branch.isEvaluatedAs()}").apply {
                    foreground = when {
                        branch.isEvaluatedAs() -> IxnevioColors.textSuccess()
                        else -> IxnevioColors.textError()
                    }
                }
                // Each branch gets its own flow line so the clickable expression and its
                // evaluation sit side by side.
                val branchLinePanel = DialogPanel(FlowLayout()).apply {
                    add(branchLabel)
                    add(labelEvaluation)
                }
                add(branchLinePanel)
            }
        }
    }
}
