/*
 * Shows a "more" icon button that opens a popup menu of actions on one test path: restore, copy,
 * disable or delete. The action list is fixed once in init from the path's input-parameter flags.
 * Each click builds a fresh panel with one item per action, and clicking an item runs that action
 * and then closes the popup. Restore, disable and delete pass the path id, test path name and
 * method parameters to the TestGenerationManager mark methods. Copy works out a new name and path
 * id, rebuilds the parameters and points the same PathBeingTested at the copy before asking
 * viewPathAction to show it.
 */
package ai.ixnevio.unit.plugin.ui.component.button

import ai.ixnevio.core.CoreFacadeFactory
import ai.ixnevio.core.extractor.input.parameter.TestInputParameters
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.component.button.action.ButtonAction
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import ai.ixnevio.unit.plugin.ui.testcode.PathBeingTested
import ai.ixnevio.unit.plugin.ui.testcode.ViewPathAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.popup.PopupPositionManager
import java.awt.Dimension
import java.awt.GridLayout
import java.awt.Point
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.plaf.basic.BasicButtonUI
import org.apache.commons.lang3.StringUtils

class SPMoreActionsOnPathButton(
  val project: Project,
  val testManager: TestGenerationManager,
  val parentComponent: IxnevioComponent,
  val viewPathAction: ViewPathAction?,
  path: PathBeingTested
) : SPIconButton(IxnevioIcons.more(), IxnevioIcons.moreHover(), IxnevioIcons.blank()) {
  private val currentButton = this

  init {
    ui = BasicButtonUI()
    isBorderPainted = false
    isOpaque = true
    isContentAreaFilled = false

    val actions = mutableListOf<ButtonAction>()

    // A deleted or system-ignored path is offered only restore. A disabled path gets restore and
    // delete. An active path gets copy, disable and delete.
    if (path.inputParameters.isDeleted || path.inputParameters.isIgnoredBySystem) {
      actions.add(restoreAction(path))
    } else {
      if (path.inputParameters.isDisabled) {
        actions.add(restoreAction(path))
      } else {
        actions.add(copyAction(path))
        if (!path.inputParameters.isDeleted && !path.inputParameters.isDisabled &&
          !path.inputParameters.isIgnoredBySystem
        ) {
          actions.add(disableAction(path))
        }
      }
      actions.add(deleteAction(path))
    }


    // The list is captured at construction, so flags that change later are not reflected until a
    // new button is built.
    currentButton.addActionListener {
      val container = JPanel()

      // The minimum height allows 30 px per item, so three actions give 150 by 90.
      val popup = JBPopupFactory.getInstance().createComponentPopupBuilder(container, null)
        .setMinSize(Dimension(150, 30 * actions.size))
        .createPopup()

      container.layout = GridLayout(actions.size, 1)


      for (action in actions) {
        // Every action here must carry an icon, because a null icon throws at this point.
        val button = SPPopupItemWithIconButton(action.icon!!, action.text)
        button.border = BorderFactory.createEmptyBorder(0, 20, 0, 20)


        // The action runs before the popup is cancelled.
        button.addActionListener {
          action.actionPerformed()
          popup.cancel()
        }

        container.add(button)
      }

      showPopup(popup, currentButton)
    }
    turnofHighlight()
  }

  /**
   * Action for create copy of this paths
   */
  private fun copyAction(path: PathBeingTested): ButtonAction {
    return object : ButtonAction(IxnevioIcons.copy(), IxnevioBundle.message("copy")) {
      override fun actionPerformed() {
        val testPath = testManager.generatedTestPath
        val testGenerationFacade = CoreFacadeFactory.getTestGenerationFacade()
        // The saved names feed generateNewPathName, and a null result throws at the next line.
        val savedTestNames = testGenerationFacade.getSavedTestNames(testPath)

        val newTestName = generateNewPathName(path, savedTestNames!!)

        val pathId = path.inputParameters.pathId
        // Unsaved in-memory parameters take precedence over the original ones when generating the
        // new path id.
        val parameters = testManager.inputParameters().currentInMemory() ?: testManager.inputParameters().original()

        val newPathId = testGenerationFacade
          .generateNewPathId(pathId, parameters)

        val currentMethodParams = path.methodInputParameters

        val copyPathParams = if (path.inputParameters.isTruncated) {
          testManager.inputParameters()
            .getOriginalInputParameters(path.methodInputParameters, path.inputParameters)?.copy(
              newPathId,
              newTestName
            )
        } else {
          path.inputParameters.copy(
            newPathId,
            newTestName
          )
        }

        val newMethodParams = currentMethodParams.copyWith(listOf(copyPathParams))

        val newClassParameters = TestInputParameters(
          testManager.classModel!!.fingerprint,
          listOf(newMethodParams)
        )

        // The existing PathBeingTested is changed in place, so the panel that owns it now shows
        // the copy.
        path.name = newTestName
        path.inputParameters = newClassParameters.methods[0].paths[0]
        parentComponent.revalidate()
        viewPathAction?.view(path)
      }

    }
  }

  /**
   * New name of the path used for copy
   */
  internal fun generateNewPathName(
    selectedPath: PathBeingTested,
    testNames: List<String>
  ): String {
    // Both groups may match empty, so this always matches at the start of the name. For "path12"
    // the groups are "path" and "12". For "_a" the digit group is empty.
    val res = "([a-zA-Z_]*)(\\d*)".toRegex().find(selectedPath.name)

    // A name with no leading letters-then-digits run counts as 0. The parsed number is only used
    // as the first suffix for clashing names.
    var pathNumber = if (res!!.groupValues[2].isBlank()) 0 else res.groupValues[2].toInt()

    val newTestName = "copyOf" + StringUtils.capitalize(selectedPath.name)
    var finalTestName = newTestName

    // For "path2", the first candidate is "copyOfPath2". If that is taken, the suffixes start at
    // the parsed 2, giving "copyOfPath22", then "copyOfPath23", and so on. With no saved names,
    // the first candidate is returned.
    while (testNames.any { it == finalTestName }) {
      finalTestName = newTestName + pathNumber
      pathNumber++
    }
    return finalTestName
  }

  private fun showPopup(popup: JBPopup, anchor: JComponent) {
    val adjuster = PopupPositionManager.PositionAdjuster(anchor)
    val size = anchor.preferredSize
    // The bounds are placed next to the anchor, trying below first and then to the right, using
    // the anchor's own preferred size.
    val bounds = adjuster.adjustBounds(
      size, arrayOf(
        PopupPositionManager.Position.BOTTOM,
        PopupPositionManager.Position.RIGHT
      )
    )
    popup.size = bounds.size
    // The popup is shifted 120 px left and 10 px down from the adjusted position.
    val point = Point(bounds.x - 120, bounds.y + 10)
    popup.showInScreenCoordinates(anchor, point)
  }

  /**
   * Action for delete this path
   */
  private fun deleteAction(path: PathBeingTested): ButtonAction {
    return object : ButtonAction(IxnevioIcons.delete(), IxnevioBundle.message("delete")) {
      override fun actionPerformed() {
        // Delete, disable and restore differ only in which manager method they call; each gets the
        // same three path identifiers.
        testManager.markPathInputParameterAsDeleted(
          path.inputParameters.pathId,
          path.inputParameters.testPathName,
          path.methodInputParameters
        )
      }
    }
  }

  /**
   * Action for disable this path
   */
  private fun disableAction(path: PathBeingTested): ButtonAction {
    return object : ButtonAction(IxnevioIcons.disable(), IxnevioBundle.message("disable")) {
      override fun actionPerformed() {
        testManager.markPathInputParameterAsDisabled(
          path.inputParameters.pathId,
          path.inputParameters.testPathName,
          path.methodInputParameters
        )
      }
    }
  }

  /**
   * Restore action for this
   */
  private fun restoreAction(path: PathBeingTested): ButtonAction {
    return object : ButtonAction(IxnevioIcons.restore(), IxnevioBundle.message("restore")) {
      override fun actionPerformed() {
        testManager.markPathInputParameterAsActive(
          path.inputParameters.pathId,
          path.inputParameters.testPathName,
          path.methodInputParameters
        )
      }
    }
  }
}
