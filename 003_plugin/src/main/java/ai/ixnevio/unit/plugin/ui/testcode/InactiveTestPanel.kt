/*
 * Shows the inactive test cases (paths whose parameters are ignored by the system or deleted) for
 * one selected method and lets the user restore them. Each call to load() clears the shared
 * selection and phase maps, then rebuilds a header with a back action and a scrollable list in
 * which TestPathPanel renders each inactive path. Restoring takes the checked paths, clears their
 * inactive flags, re-solves their parameters through the TestGenerationManager, groups them by
 * method and hands them to generateTest before returning to the root panel. The saved-test
 * listener, the saved-parameter listener and the sort combo box all trigger a full reload.
 * initPathSortingPanel must run before load, because loadPathsPanel dereferences pathSortPanel
 * with !!.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.core.extractor.input.parameter.MethodInfo
import ai.ixnevio.core.extractor.input.parameter.MethodInputParameters
import ai.ixnevio.core.extractor.input.parameter.PathInputParameters
import ai.ixnevio.core.parser.model.MethodWithPaths
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.listeners.TestSavedListener
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.component.label.SPBasicLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPBoldLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPLabel
import ai.ixnevio.unit.plugin.ui.testcode.infopanel.CouldNotProcessMethodPanel
import ai.ixnevio.unit.plugin.ui.testcode.stub.PathSortingOptions
import com.intellij.collaboration.ui.CollaborationToolsUIUtil
import com.intellij.icons.AllIcons
import com.intellij.ide.HelpTooltip
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.Messages
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.ScrollPaneConstants
import javax.swing.border.CompoundBorder

class InactiveTestPanel(
  private val project: Project,
  referenceEditor: EditorEx,
  private val parentDisposable: Disposable,
  testManager: TestGenerationManager,
  private val rootContentPanel: IxnevioComponent,
  private val selectedMethod: MethodWithPaths
) : BaseRootPathPanel(referenceEditor, testManager) {

  /**
   * Nullable only in type: init assigns it before load runs, and every later use dereferences it
   * with !!.
   */
  private var pathSortPanel: SortPanel<PathBeingTested>? = null
  /**
   * Outer holder handed out by component; the saved-test listener also checks its visibility
   * before reloading.
   */
  private var container: JPanel = DialogPanel(BorderLayout(0, 0))
  /**
   * Emptied and refilled by every load, so container keeps holding the same instance across
   * reloads.
   */
  private var mainPanel: JPanel = DialogPanel(BorderLayout(0, 0))
  private var pathsPanel = JPanel(VerticalLayout(2))
  /**
   * These three are assigned only inside createMethodPathsPanel, which runs only when the method
   * has at least one path; restore and select callbacks read them afterwards.
   */
  lateinit var selectAllLabel: ActionLink
  lateinit var unselectAllLabel: ActionLink
  lateinit var restoreTestCaseButton: JButton
  var viewPathAction: ViewPathAction? = null
  /**
   * Captures the panel itself so the DSL lambdas below, where this means the builder, can pass it
   * to ViewPathAction and TestPathPanel.
   */
  private val current = this
  /**
   * Insertion-ordered map shared with every TestPathPanel of the current build and cleared on each
   * load.
   */
  private val pathPhasePanel: MutableMap<PathBeingTested, String> = linkedMapOf()

  init {
    initPathSortingPanel()
    testManager.addTestSavedListener(object : TestSavedListener {
      override fun testSaved() {
        // A test save rebuilds the list only while the panel is shown.
        if (container.isVisible) {
          revalidate()
        }
      }
    })
    // Unlike a test save, a saved-parameter change always rebuilds, visible or not.
    testManager.addSavedParameterChangeListener {
      revalidate()
    }
    load()
  }

  fun load() {
    // Clearing first drops checkboxes from the previous build; the new TestPathPanels refill
    // pathSelection.
    pathSelection.clear()
    pathPhasePanel.clear()
    mainPanel.removeAll()
    pathsPanel.removeAll()

    val headerPanel = JPanel(VerticalLayout(5))
    val panel = createHeaderPanel().also {
      it.border = CompoundBorder(IdeBorderFactory.createBorder(SideBorder.BOTTOM), JBUI.Borders.empty(5, 10, 0, 10))
    }
    headerPanel.add(panel)
    val contentScrollPane = ScrollPaneFactory.createScrollPane(pathsPanel, true)
    contentScrollPane.verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
    contentScrollPane.horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER

    // Fills pathsPanel, which the scroll pane above already wraps, so the rows appear inside it.
    loadPathsPanel(selectedMethod)
    mainPanel.apply {
      add(headerPanel, BorderLayout.NORTH)
      add(contentScrollPane, BorderLayout.CENTER)
    }
  }

  private fun createHeaderPanel(): DialogPanel {
    return panel {
      row {
        actionButton(object : DumbAwareAction(
          IxnevioBundle.message("header_back_button_text"),
          IxnevioBundle.message("header_back_button_text"), AllIcons.Actions.ArrowCollapse
        ) {
          override fun actionPerformed(e: AnActionEvent) {
            returnPreviousPanel()
          }
        })
        val methodSignature = selectedMethod.info.presentableSignature
        panel {
          row {
            cell(SPBasicLabel(methodSignature))
          }
          row {
            cell(SPBoldLabel("Inactive Test Cases"))
          }

        }


      }
    }
  }

  /**
   * Clears highlights, rebuilds the root panel, then starts a test run.
   */
  private fun returnPreviousPanel() {
    clearHighlights()
    rootContentPanel.repopulate()
    testManager.runTests()
  }

  private fun loadPathsPanel(method: MethodWithPaths) {
    // Paths come back ordered by the comparator of the currently chosen sort option.
    val allPaths = loadPathsBeingTested(method, pathSortPanel!!.sortComparator)
    // Rebuilt on every load and must exist before createMethodPathsPanel, which passes it on with
    // !!.
    viewPathAction = ViewPathAction(
      project,
      referenceEditor,
      parentDisposable,
      rootContentPanel,
      current,
      allPaths,
      testManager
    )
    pathsPanel.add(renderMethodCodePathsPanel(allPaths))
  }

  private fun renderMethodCodePathsPanel(pathsBeingTested: List<PathBeingTested>): JPanel {
    val codePathsPanel: JPanel
    // A method with no paths at all shows the could-not-process panel. One whose paths are all
    // active still takes this branch and shows a count of zero with no rows.
    if (pathsBeingTested.isNotEmpty()) {
      codePathsPanel = createMethodPathsPanel(pathsBeingTested)
      // Called after createMethodPathsPanel, because that call is what initializes the three
      // lateinit controls.
      revalidateSelectionButtons(selectAllLabel, unselectAllLabel, restoreTestCaseButton)
    } else {
      codePathsPanel = createCouldNotProcessMethodPanel()
    }
    return codePathsPanel
  }

  /**
   * Changing the sort option rebuilds the whole panel, not only the list order.
   */
  private fun sortTestsBasedOnSelectedOption() {
    load()
  }

  private fun initPathSortingPanel() {
    pathSortPanel = SortPanel(PathSortingOptions.entries.toTypedArray())
    pathSortPanel?.let { panel ->
      panel.addComboBoxListener {
        sortTestsBasedOnSelectedOption()
      }
    }
  }

  private fun createCouldNotProcessMethodPanel(): DialogPanel {
    return panel {
      val couldNotProcessPanel = CouldNotProcessMethodPanel(rootContentPanel.component)
      row {
        cell(couldNotProcessPanel).align(AlignX.FILL).align(AlignY.FILL)
      }
    }.withBorder(BorderFactory.createEmptyBorder(50, 0, 0, 0))
  }

  private fun createMethodPathsPanel(pathsBeingTested: List<PathBeingTested>): JPanel {
    // For example, five paths with one ignored and one deleted give a count label of 2 and two
    // rows.
    val inActivePaths = pathsBeingTested.filter { it.inputParameters.isIgnoredBySystem || it.inputParameters.isDeleted }
    return panel {
      row {
        cell(SPLabel(IxnevioBundle.message("showing_inactive_cases", inActivePaths.size)))
          .resizableColumn()
          .align(AlignX.LEFT)

        restoreTestCaseButton = button(IxnevioBundle.message("restore_test_case")) {
          restoreTestCase()
        }
          .align(AlignX.RIGHT)
          .component.apply {
            CollaborationToolsUIUtil.defaultButton(this)
            preferredSize = Dimension(100, 35)
            // Starts disabled. It is passed to revalidateSelectionButtons and to each
            // TestPathPanel.
            isEnabled = false
            val tooltipText = IxnevioBundle.message("generated_test_code_help")
            HelpTooltip().setTitle(tooltipText).setLocation(HelpTooltip.Alignment.CURSOR).installOn(this)
          }
      }.bottomGap(BottomGap.SMALL)

      row {
        link(IxnevioBundle.message("select_all")) {
          // Checks every path currently in pathSelection, then refreshes the selection controls.
          pathSelection.forEach {
            it.value.isSelected = true
          }
          revalidateSelectionButtons(selectAllLabel, unselectAllLabel, restoreTestCaseButton)
        }.align(AlignX.LEFT)
          .component.also { selectAllLabel = it }


        link(IxnevioBundle.message("unselect_all")) {
          // Unchecks every path, then refreshes the selection controls the same way.
          pathSelection.forEach {
            it.value.isSelected = false
          }
          revalidateSelectionButtons(selectAllLabel, unselectAllLabel, restoreTestCaseButton)
        }.align(AlignX.LEFT)
          .component.also { unselectAllLabel = it }

        cell(pathSortPanel!!.component).align(AlignX.RIGHT)
      }.bottomGap(BottomGap.SMALL)

      inActivePaths.forEach { path ->
        row {
          // Each row gets a fresh empty map but shares pathPhasePanel and pathSelection. It also
          // receives the full path list, not only the inactive paths.
          cell(
            TestPathPanel(
              referenceEditor,
              project,
              parentDisposable,
              testManager,
              current,
              restoreTestCaseButton,
              selectAllLabel,
              unselectAllLabel,
              viewPathAction!!,
              container,
              mutableMapOf(),
              pathPhasePanel,
              pathSelection
            ).createPathPanel(path, pathsBeingTested, true).component
          )
            .align(AlignX.FILL)
        }.topGap(TopGap.MEDIUM).bottomGap(BottomGap.MEDIUM)
      }
    }.withBorder(BorderFactory.createEmptyBorder(50, 0, 0, 0))
  }

  private fun restoreTestCase() {
    // With nothing checked, an error dialog is shown and no state changes.
    if (pathSelection.values.none { it.isSelected }) {
      Messages.showErrorDialog(
        IxnevioBundle.message("no_path_selected"),
        IxnevioBundle.message("ixnevio_ui_dialog_title")
      )
      return
    }
    // Must run before the checkboxes are cleared below, because the grouping reads isSelected.
    val methodsGrouped = createMethodInputParametersGrouped()
    pathSelection.forEach {
      it.value.isSelected = false
    }
    val generatedTest = testManager.generatedTest
    // Existing generated test content and execution status are discarded before generation.
    generatedTest?.clear()
    testManager.clearTestExecutionStatus()
    // Once generation finishes, the buttons are refreshed and the view returns to the root panel.
    generateTest(methodsGrouped) {
      revalidateSelectionButtons(selectAllLabel, unselectAllLabel, restoreTestCaseButton)
      returnPreviousPanel()
    }
  }

  private fun createMethodInputParametersGrouped(): Map<MethodInfo, List<MethodInputParameters>> {
    // Unchecked paths map to null and are dropped by mapNotNull.
    val parametersList = pathSelection.mapNotNull { (path, checkbox) ->
      val methodInputParameters = path.methodInputParameters
      val pathInputParameters = path.inputParameters
      if (checkbox.isSelected) {
        // Flags are cleared on the path's own parameter object, so the path stops counting as
        // inactive regardless of the later solve.
        pathInputParameters.isIgnoredBySystem = false
        pathInputParameters.isDeleted = false

        // Truncated paths are restored from their original, untruncated parameters
        if (pathInputParameters.isTruncated) {
          val originalInputParameters =
            testManager.inputParameters()
              .getOriginalInputParameters(methodInputParameters, pathInputParameters)
              ?.apply {
                // The original parameters are reactivated too, so the solved result is not still
                // flagged as ignored or deleted.
                isIgnoredBySystem = false
                isDeleted = false
              }
          solveAndBuildMethodInputParameters(
            methodInputParameters,
            originalInputParameters?.copy()!!
          )
        } else {
          // A copy is solved, so the path's stored parameters are not handed to the solver.
          solveAndBuildMethodInputParameters(methodInputParameters, pathInputParameters.copy())
        }
      } else {
        null
      }
    }
    // Three selected paths, two from method A and one from B, give a map with two keys holding
    // lists of two and one.
    return parametersList.groupBy { it.method }
  }

  private fun solveAndBuildMethodInputParameters(
    methodInputParameters: MethodInputParameters,
    pathInputParameters: PathInputParameters
  ): MethodInputParameters {
    // The solved path parameters are wrapped into new method input parameters derived from the
    // path's own.
    return methodInputParameters.createMethodInputParameters(solveInputParameters(methodInputParameters, pathInputParameters))
  }

  private fun solveInputParameters(
    methodInputParameters: MethodInputParameters,
    inputParameters: PathInputParameters
  ): PathInputParameters {
    return testManager.solveInputParameters(methodInputParameters, inputParameters, true)
  }

  /**
   * Each read re-adds mainPanel as the center child and resets the top padding before returning
   * the same container.
   */
  override val component: JComponent get() {
    container.add(mainPanel, BorderLayout.CENTER)
    container.border = BorderFactory.createEmptyBorder(20, 0, 0, 0)
    return container
  }

  /**
   * Overridden to rebuild all content through load, not merely redo the layout.
   */
  override fun revalidate() {
    load()
  }

  /**
   * Delegates to revalidate, so it also performs a full reload.
   */
  override fun repopulate() {
    revalidate()
  }
}
