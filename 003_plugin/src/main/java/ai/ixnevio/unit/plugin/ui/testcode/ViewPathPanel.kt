/*
 * A Swing row that shows one tested path by name, either as a link that passes the path to a view
 * action or as a plain label, followed by an actions panel and an optional "new" stamp. Calling
 * editPathName swaps the name for a text field. Pressing Enter with valid content renames the path
 * and, when persistence is on, either regenerates the test or overrides the stored input
 * parameters. Escape restores the name view. When no view action is given, hovering the row's
 * components turns on the actions panel highlight.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.core.extractor.input.parameter.TestInputParameters
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.component.button.Bold
import ai.ixnevio.unit.plugin.ui.component.button.SPLinkButtonWithSize
import ai.ixnevio.unit.plugin.ui.component.input.SPBasicTextField
import ai.ixnevio.unit.plugin.ui.component.label.SPLabelWithSize
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import ai.ixnevio.unit.plugin.ui.theme.ThemeUtil
import ai.ixnevio.unit.plugin.ui.utils.IxnevioUIUtil
import ai.ixnevio.unit.plugin.validation.ComponentValidation
import ai.ixnevio.unit.plugin.validation.rules.pathNameIsValidValidator

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class ViewPathPanel(
    val project: Project,
    private val testManager: TestGenerationManager,
    val path: PathBeingTested,
    allPaths: List<PathBeingTested>,
    private val parent: IxnevioComponent,
    private val viewPathAction: ViewPathAction?,
    private val persistNameChange: Boolean,
    private val root: Boolean
) : JPanel() {

    /**
     * Assigned last in init because it wraps editPathInputText, with a rule built from every
     * path's input parameters plus this path's own.
     */
    private lateinit var pathNameValidation: ComponentValidation

    private val viewPathButton: JComponent
    private val pathActionsPanel: PathActionsPanel
    private lateinit var editPathInputText: SPBasicTextField
    private lateinit var editPathPanel: DialogPanel
    private lateinit var newPathStamp: JLabel


    /**
     * This initializer is written above init, and Kotlin runs initializers and init blocks in
     * textual order, so it is already set when createViewPathButton reads it; placed below init,
     * the read would see false.
     */
    private val navigateToPath = viewPathAction != null

    init {

        // The name component is created first because its type (link or label) depends on
        // navigateToPath, and the edit panel later sits in the same row as an alternative to it.
        this.viewPathButton = createViewPathButton(path)
        viewPathButton.maximumSize = Dimension(290, 30)
        this.pathActionsPanel = PathActionsPanel(parent, this, testManager, path)
        this.newPathStamp = createNewPathStampLabel(path)
        this.editPathPanel = DialogPanel()
        this.editPathPanel.layout = BorderLayout()
        this.editPathInputText = createEditInputText(path)

        // The edit panel starts hidden; only editPathName makes it visible, and Enter or Escape
        // hide it again.
        this.editPathPanel.isVisible = false
        val dimension = Dimension(280, 30)
        editPathPanel.minimumSize = dimension
        editPathPanel.preferredSize = dimension
        editPathPanel.add(editPathInputText, BorderLayout.CENTER)

        // Left-aligned with zero gaps, the children line up as name (or edit field), actions,
        // stamp.
        layout = FlowLayout(FlowLayout.LEFT, 0, 0)
        add(viewPathButton)
        add(editPathPanel)
        add(pathActionsPanel)
        add(newPathStamp)

        if (!navigateToPath) {
            // Hover listeners are attached to the components found in this panel when init runs.
            IxnevioUIUtil.findAllComponents(this).forEach {
                it.addMouseListener(object : MouseAdapter() {
                    override fun mouseEntered(e: MouseEvent?) {
                        pathActionsPanel.turnonHighlight()
                    }

                    override fun mouseExited(e: MouseEvent?) {
                        pathActionsPanel.turnofHighlight()
                    }
                })
            }
        }

        this@ViewPathPanel.pathNameValidation = ComponentValidation(
            this.editPathInputText, listOf(
                pathNameIsValidValidator(allPaths.map { it.inputParameters }, this.path.inputParameters)
            )
        )


    }

    /**
     * The field is pre-filled with the current name, and the name component is hidden so the field
     * takes its place.
     */
    fun editPathName() {
        this@ViewPathPanel.editPathInputText.text = path.name
        this@ViewPathPanel.editPathPanel.isVisible = true
        this@ViewPathPanel.editPathInputText.isVisible = true
        this@ViewPathPanel.viewPathButton.isVisible = false
    }

    private fun createViewPathButton(path: PathBeingTested): JComponent {

        return if (navigateToPath) {
            val bold = if (ThemeUtil.isDark()) Bold.REGULAR else Bold.NO
            val viewPathButton =
                SPLinkButtonWithSize(path.name, bold, IxnevioColors.textInfo(), 210)
            viewPathButton.addActionListener {
                // The link is reset before the path is handed to the view action.
                viewPathButton.reset()
                viewPathAction?.view(path)
            }
            viewPathButton
        } else {
            SPLabelWithSize(path.name, 210)
        }
    }

    private fun createEditInputText(path: PathBeingTested): SPBasicTextField {
        val editPathInputText = SPBasicTextField()
        editPathInputText.addKeyListener(object : KeyAdapter() {
            override fun keyPressed(e: KeyEvent?) {

                // Enter with invalid content does nothing, so the field stays open until the text
                // passes validation or Escape is pressed.
                if (e?.keyCode == KeyEvent.VK_ENTER && editPathInputText.contentIsValid()) {

                    // An unchanged name only closes the editor, with no parameter change or test
                    // generation.
                    if (path.name == editPathInputText.text) {
                        cancelEdition()
                        return
                    }

                    // The method parameters are captured before the rename so the persistence step
                    // can rebuild them around this path.
                    val methodParameters = path.methodInputParameters
                    val testPathParameters = path.inputParameters
                    path.name = editPathInputText.text
                    path.inputParameters = testPathParameters
                    testPathParameters.testPathName = editPathInputText.text
                    // Marks the name as chosen by the user rather than generated.
                    testPathParameters.nameDefinedByUser = true

                    changePathText(editPathInputText.text)
                    editPathPanel.isVisible = false
                    editPathInputText.isVisible = false
                    this@ViewPathPanel.viewPathButton.isVisible = true

                    // When the path is ready and a test file exists, only this path is
                    // regenerated: the class fingerprint plus the method parameters copied with a
                    // list holding just this path. Otherwise the stored parameters are overridden.
                    // The classModel!! throws if the model is null.
                    if (persistNameChange && testPathParameters.ready().isTrue() && testManager.testFileExists()) {
                        val fingerprint = testManager.classModel!!.fingerprint
                        val parameters = TestInputParameters(
                            fingerprint,
                            listOf(methodParameters.copyWith(listOf(testPathParameters)))
                        )
                        testManager.generateTest(parameters, root, false)
                    } else if (persistNameChange) {
                        testManager.inputParameters()
                            .override(methodParameters, testPathParameters)
                    }

                } else if (e?.keyCode == KeyEvent.VK_ESCAPE) {
                    cancelEdition()
                }
            }
        })
        return editPathInputText
    }

    /**
     * Restores the name view without touching the path, then revalidates the parent so its layout
     * is recomputed.
     */
    private fun cancelEdition() {
        this@ViewPathPanel.editPathPanel.isVisible = false
        this@ViewPathPanel.editPathInputText.isVisible = false
        this@ViewPathPanel.viewPathButton.isVisible = true
        this@ViewPathPanel.parent.revalidate()

    }

    /**
     * The new name is written onto the link button or the label, whichever was created; any other
     * component type is left unchanged.
     */
    private fun changePathText(text: String) {
        if (this.viewPathButton is JButton) {
            (this.viewPathButton as JButton).text = text
        } else if (this.viewPathButton is JLabel) {
            (this.viewPathButton as JLabel).text = text
        }
    }

    private fun createNewPathStampLabel(pathBeingTested: PathBeingTested): JLabel {

        val methodAddedInRecentChange = testManager.methodAddedInRecentChange(
            pathBeingTested.methodInputParameters.method,
            pathBeingTested.inputParameters
        )

        // An empty label is added when the method is not recent, so the row always holds the same
        // four children.
        return if (methodAddedInRecentChange)
            JLabel(IxnevioIcons.newStamp())
        else JLabel()
    }

}
