/*
 * A dialog that previews the packages and classes found under a root folder as a tree, collects
 * method names to exclude, and hands the choices to a callback. Exclusion rows live in
 * textFieldAndButtonList, and that list is the single source of truth. Whenever a row is added or
 * removed, the exclusion panel is rebuilt from the list. When the generate button is pressed, it
 * reads the non-empty fields and the checkbox into a TargetGenerationConfig, calls the callback,
 * and then closes the dialog.
 */
package ai.ixnevio.unit.plugin.ui.dialog

import ai.ixnevio.core.enums.TestType
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.actions.batch.RootFolderPreview
import ai.ixnevio.unit.plugin.data.TargetGenerationConfig
import ai.ixnevio.unit.plugin.managers.UsageCreditLimitManager
import ai.ixnevio.unit.plugin.ui.ballon.IxnevioBalloonBuilder
import ai.ixnevio.unit.plugin.ui.button.HelpButton
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.component.button.SPIconButton
import ai.ixnevio.unit.plugin.ui.component.button.SPLinkIconButton
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import com.intellij.collaboration.ui.CollaborationToolsUIUtil
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.Font
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.SwingConstants
import javax.swing.border.CompoundBorder
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeCellRenderer
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeCellRenderer

class BatchGenerationDialog(
    private val rootFolderPreview: RootFolderPreview,
    private val callback: (TargetGenerationConfig) -> Unit,
) : BaseDialog() {

    /**
     * Starts selected; its state at click time becomes ignoreGeneratedClasses.
     */
    private val notRegenerateTestCheckBox = JBCheckBox(IxnevioBundle.message("not_regenerate_existing_classes")).apply {
        isSelected = true
    }
    /**
     * Each pair is one exclusion row: its text field and its remove button. List order is display
     * order, and every rebuild of the exclusion panel reads from this list.
     */
    private val textFieldAndButtonList = mutableListOf<Pair<JBTextField, JButton>>()
    /**
     * Container whose single child is swapped out on every rebuild, so the surrounding layout
     * keeps a stable reference.
     */
    private val excludedMethodsPanel = JPanel().apply { border = BorderFactory.createEmptyBorder() }
    private val generateTestButton = CollaborationToolsUIUtil.defaultButton(JButton(IxnevioBundle.message("generated_test_code"))).apply {
        // Enabled state is read once, when the dialog is built, and is not updated afterwards.
        isEnabled = UsageCreditLimitManager.getInstance().isActive
        addActionListener {
            // Empty fields are dropped and the set removes duplicates, so fields "foo", "", "foo"
            // give {"foo"}. Text is not trimmed, so a field holding only spaces is kept.
            val notTestableMethods =
                textFieldAndButtonList.mapNotNull { if (it.first.text.isNullOrEmpty().not()) it.first.text else null }
                    .toSet()
            callback(
                TargetGenerationConfig(
                    type = TestType.UNIT_TEST,
                    excludedMethods = notTestableMethods,
                    ignoreGeneratedClasses = notRegenerateTestCheckBox.isSelected,
                )
            )
            // Closes with OK only after the callback has returned.
            current().close(OK_EXIT_CODE)
        }
    }

    init {
        title = IxnevioBundle.message("batch_generation_title")
        // Must run before init(), because DialogWrapper.init() builds the center panel, and the
        // exclusion panel renders whatever is in the list at that moment. The dialog therefore
        // opens with one empty row.
        createAndAddTextField()
        init()
        sendButton.isVisible = false
    }

    override fun current(): DialogWrapper = this
    override fun createCenterPanel(): JComponent = panel {
        row { cell(createBatchGenerationPanel()).align(AlignX.FILL) }.bottomGap(BottomGap.MEDIUM)
        row { }
    }.apply {
        minimumSize = Dimension(700, 600)
        border = BorderFactory.createEmptyBorder(0, 10, 10, 10)
    }

    fun createBatchGenerationPanel(): JPanel {
        return panel {
            // A preferred width of 1 leaves the width to AlignX.FILL, while the height is fixed at
            // 300.
            row { cell(JScrollPane(createClassesPanel())).align(AlignX.FILL).also { it.component.border = BorderFactory.createEmptyBorder() }.also { it.component.preferredSize = Dimension(1, 300) } }
            row { cell(JScrollPane(createExclusionList())).align(AlignX.FILL).also { it.component.border = BorderFactory.createEmptyBorder() }.also { it.component.minimumSize = Dimension(1, 190) } .also { it.component.preferredSize = Dimension(1, 190) } }
        }
    }

    private fun createClassesPanel(): JComponent {
        // The header is bold and 4 points larger than the label's default font.
        val headerText = JLabel(IxnevioBundle.message("class_count_test_generation", rootFolderPreview.numberOfClasses)).also {
            it.font = Font(it.font.name, Font.BOLD, it.font.size + 4)
        }
        return panel {
            row { cell(headerText) }
            row { cell(createClassesTree()) }
        }.apply {
            background = IxnevioColors.consoleOutput()
            border = BorderFactory.createEmptyBorder(5, 20, 5, 20)
        }
    }

    /**
     * Setting toggleClickCount to 0 turns off JTree's own double-click toggling, so expansion is
     * handled only by the single-click listener below.
     */
    fun createClassesTree(): Tree = Tree().apply {
        cellRenderer = createClassesTreeCellRenderer()
        isOpaque = false
        rowHeight = 30
        toggleClickCount = 0
        addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                expandSelectedPath(this@apply)
            }
        })

        // The tree has three levels: the root preview, one node per package, and one leaf per
        // class in that package.
        val rootNode = DefaultMutableTreeNode(rootFolderPreview)
        val rootModel = DefaultTreeModel(rootNode)

        rootFolderPreview.packages.forEach { packagePreview ->
            val packageNode = DefaultMutableTreeNode(packagePreview)
            packagePreview.classes.forEach { classPreview ->
                packageNode.add(DefaultMutableTreeNode(classPreview))
            }
            rootNode.add(packageNode)
        }
        model = rootModel
    }

    /**
     * Toggles whichever path is selected after the click. With no selection nothing happens, and
     * expanding a leaf has no visible effect.
     */
    private fun expandSelectedPath(tree: Tree) {
        val path = tree.selectionPath
        if (path != null) {
            if (tree.isExpanded(path)) {
                tree.collapsePath(path)
            } else {
                tree.expandPath(path)
            }
        }
    }

    // Nodes are shown by the text of their user objects.
    private fun createClassesTreeCellRenderer(): TreeCellRenderer = object : DefaultTreeCellRenderer() {}

    private fun createExclusionList(): JComponent {
        return panel {
            row {
                cell(notRegenerateTestCheckBox)
                cell(getToolTipForDoNotRegenerateTest())
            }
            // The panel is filled once here; later changes replace its content through
            // recreateExcludedMethodPanel.
            row { cell(excludedMethodsPanel.apply { add(createAdditionalMethodsExclusion()) }) }
            row { }
        }
    }

    /**
     * Builds a fresh panel from the current list each time. Each row gets a 5 px spacer label, and
     * the add button gets a 10 px one.
     */
    private fun createAdditionalMethodsExclusion(): JPanel {
        return panel {
            textFieldAndButtonList.forEach {
                row {
                    cell(JLabel().also { it.preferredSize = Dimension(5, 0) })
                    cell(it.first)
                    cell(it.second)
                }
            }
            row {
                cell(JLabel().also { it.preferredSize = Dimension(10, 0) })
                cell(createAddElementButton())
            }
        }.also { it.border = BorderFactory.createEmptyBorder() }
    }

    private fun createAddElementButton(): JButton = SPLinkIconButton(IxnevioIcons.plus(), IxnevioBundle.message("add_more")).apply {
        addActionListener {
            // Appends an empty row, then rebuilds so the new field appears.
            createAndAddTextField()
            recreateExcludedMethodPanel()
        }
        horizontalAlignment = SwingConstants.LEFT
    }

    private fun createAndAddTextField(): JBTextField {
        val textField = JBTextField().apply { preferredSize = Dimension(400, 40) }
        val removeButton = JButton("Remove").apply {
            isContentAreaFilled = false
            foreground = IxnevioColors.textDisabled()
            border = BorderFactory.createEmptyBorder()
            addActionListener {
                // Pair uses value equality, so a new Pair built from the same field and button
                // matches the stored entry. If the last row is removed, the excluded set becomes
                // empty.
                textFieldAndButtonList.remove(Pair(textField, this))
                recreateExcludedMethodPanel()
            }
        }
        textFieldAndButtonList.add(Pair(textField, removeButton))
        return textField
    }

    private fun getToolTipForDoNotRegenerateTest(): JButton {
        // Shows the explanation in a balloon anchored to this button when it is clicked.
        return SPIconButton(IxnevioIcons.info()).apply {
            addActionListener {
                IxnevioBalloonBuilder.info(
                    this,
                    IxnevioBundle.message("not_regenerate_for_methods_tooltip")
                )
            }
        }
    }

    /**
     * Clearing first prevents stacking an old panel next to the new one. Revalidating the content
     * panel as well lets the dialog lay out the changed row count again.
     */
    private fun recreateExcludedMethodPanel() {
        excludedMethodsPanel.removeAll()
        excludedMethodsPanel.add(createAdditionalMethodsExclusion())
        excludedMethodsPanel.revalidate()
        getContentPanel().revalidate()
    }

    /**
     * Replaces the default bottom buttons with a help button on the left and the generate button
     * on the right. A 1 px top line plus 10 px of padding separate it from the content.
     */
    override fun createSouthPanel(): JComponent {
        return JPanel().apply {
            layout = BorderLayout()
            val buttonWithChildren = HelpButton()
            add(buttonWithChildren, BorderLayout.WEST)
            add(generateTestButton, BorderLayout.EAST)
            border = CompoundBorder(
                JBUI.Borders.customLine(IxnevioColors.separatorBorder(), 1, 0, 0, 0),
                BorderFactory.createEmptyBorder(10, 0, 0, 0),
            )
        }
    }

}
