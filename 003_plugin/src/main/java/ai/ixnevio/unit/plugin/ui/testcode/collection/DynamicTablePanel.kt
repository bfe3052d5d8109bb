/*
 * Lays out a titled two-column table of component pairs and keeps its width in step with a parent
 * component. The constructor stacks the title, a fixed gap and a grid panel vertically. It fills
 * the grid with a header row and one row per map entry, then sizes everything once. A resize
 * listener on the parent repeats that sizing, setting each row cell to half the available width
 * and the grid's reference width to the full width.
 */
package ai.ixnevio.unit.plugin.ui.testcode.collection

import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.component.label.SPLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPTitleLabel
import ai.ixnevio.unit.plugin.ui.component.table.SPValueColumn
import ai.ixnevio.unit.plugin.ui.testcode.input.FlexibleGridLayoutWithFixedWidth
import ai.ixnevio.unit.plugin.ui.utils.ComponentUtil

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBPanel
import com.intellij.util.ui.JBUI

import java.awt.Component
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent

import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.border.EmptyBorder

class DynamicTablePanel(
    private val parentComponent: JComponent,
    title: String,
    private val leftColumnLabel: String,
    private val rightColumnLabel: String,
    private val rows: Map<SPValueColumn, SPValueColumn>,
    outsideBorder: Int = 0,
    private val paddingWidthAdjustment: Int = 0,
    labelContentDistance: Int = 20
) : JBPanel<DialogPanel>() {
    private val tableContentPanel = DialogPanel()
    /**
     * Assigned in addContentTable, which init runs before the first resizeParentBased call reads
     * it.
     */
    private lateinit var contentLayout: FlexibleGridLayoutWithFixedWidth
    /**
     * Holds only the row cells, so the two header labels are not resized with the parent.
     */
    private val allComponents = mutableListOf<JComponent>()
    val container = DialogPanel()
    init {
        container.layout = BoxLayout(container, BoxLayout.PAGE_AXIS)
        container.border = BorderFactory.createEmptyBorder(0, outsideBorder, 0, outsideBorder)
        val titleLabel = SPTitleLabel(title)
        container.add(titleLabel)
        container.add(Box.createRigidArea(Dimension(0, labelContentDistance)))
        container.add(tableContentPanel)
        titleLabel.alignmentX = Component.LEFT_ALIGNMENT

        addContentTable()

        // A left-aligned FlowLayout with no gaps keeps the container at the top left.
        layout = FlowLayout(FlowLayout.LEFT, 0, 0)
        add(container)

        parentComponent.addComponentListener(object : ComponentAdapter() {
            override fun componentResized(e: ComponentEvent?) {
                resizeParentBased(parentComponent)
            }
        })

        // Sizes the table once now, because the listener only reacts to later resizes of the
        // parent.
        resizeParentBased(parentComponent)
    }

    private fun addContentTable() {
        // One grid row more than the map size, for the header row.
        contentLayout = FlexibleGridLayoutWithFixedWidth(
            rows = rows.size + 1,
            cols = 2,
            referenceWidth = parentComponent.width
        )
        tableContentPanel.border = BorderFactory.createEmptyBorder()
        tableContentPanel.layout = contentLayout
        tableContentPanel.alignmentX = JComponent.LEFT_ALIGNMENT
        val leftColumnLabelComponent = SPLabel(leftColumnLabel)
        val rightColumnLabelComponent = SPLabel(rightColumnLabel)

        leftColumnLabelComponent.foreground = JBUI.CurrentTheme.ContextHelp.FOREGROUND
        rightColumnLabelComponent.foreground = JBUI.CurrentTheme.ContextHelp.FOREGROUND
        // Header labels get no lines, only bottom padding 5, and the right one gets the same left
        // padding 10 as the right-column cells.
        addComponentToTable(leftColumnLabelComponent, false, false, false, 0, 5)
        addComponentToTable(rightColumnLabelComponent, false, false, false, 10, 5)

        rows.entries.forEachIndexed { index, entry ->
            val leftColumn = entry.key
            val rightColumn = entry.value
            // With three entries only index 2 is the last row; an empty map leaves only the
            // header.
            val lastRow = index == rows.size - 1
            val leftComponent = createLeftColumn(leftColumn)
            val rightComponent = createRightColumn(rightColumn)
            // Every row cell gets a top line, left cells add a right line as the column divider,
            // and last-row cells add a bottom line.
            addComponentToTable(leftComponent, true, true, lastRow)
            addComponentToTable(rightComponent, true, false, lastRow, 10)
            allComponents.add(leftComponent)
            allComponents.add(rightComponent)
        }


    }

    private fun resizeParentBased(parent: JComponent) {
        // The parent's border must be null or an EmptyBorder, or this cast throws.
        val parentBorder = parent.border as EmptyBorder?

        val parentBorderSize = if (parentBorder != null)  parentBorder.borderInsets.left + parentBorder.borderInsets.right else 0

        // For example, a 600 px parent with 10 px left and right insets and an adjustment of 20
        // gives 560, so each cell is set to 280; an odd width loses one pixel to integer division.
        val width = parent.width - parentBorderSize - paddingWidthAdjustment
        contentLayout.referenceWidth = width
        allComponents.forEach {
            ComponentUtil.setWidth(it, width / 2)
        }
        ComponentUtil.setWidth(container, width)
        revalidate()
    }

    private fun createLeftColumn(leftColumn: SPValueColumn): JComponent {
        return leftColumn.component
    }

    private fun createRightColumn(rightColumn: SPValueColumn): JComponent {
        return rightColumn.component
    }

    private fun addComponentToTable(
        component: JComponent,
        fill: Boolean,
        fillRight: Boolean,
        fillBottom: Boolean,
        leftPadding: Int = 0,
        bottomPadding: Int = 0
    ) {
        val paddingBorder = BorderFactory.createEmptyBorder(0, leftPadding, bottomPadding, 0)
        if (fill) {
            // createMatteBorder takes top, left, bottom and right widths, and the padding sits
            // inside the line.
            component.border = BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, if (fillBottom) 1 else 0, if (fillRight) 1 else 0, IxnevioColors.separator()),
                paddingBorder
            )
        } else {
            component.border = paddingBorder
        }
        tableContentPanel.add(component)
    }
}
