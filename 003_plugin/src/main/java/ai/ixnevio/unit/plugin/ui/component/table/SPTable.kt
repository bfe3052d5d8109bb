/*
 * Builds a titled two-column table panel: a title, a fixed gap, then a grid whose first row holds
 * the two column header labels and whose further rows each pair a description cell with a value
 * component supplied by the caller through the rows map. Grid cells go into tableContentPanel,
 * which sits inside container, and container is the only child of this panel. Widths follow the
 * parent: a resize listener on the parent, plus one direct call at the end of init, recomputes the
 * usable width, passes it to the grid layout and gives each data cell half of it.
 */
package ai.ixnevio.unit.plugin.ui.component.table

import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.component.label.SPLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPTitleLabel
import ai.ixnevio.unit.plugin.ui.testcode.input.FlexibleGridLayoutWithFixedWidth
import ai.ixnevio.unit.plugin.ui.utils.ComponentUtil

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBPanel
import com.intellij.util.ui.JBUI.CurrentTheme.ContextHelp.FOREGROUND

import java.awt.Component
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent

import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.border.EmptyBorder

class SPTable(
    parentComponent: JComponent,
    title: String,
    leftColumnLabel: String,
    rightColumnLabel: String,
    rows: Map<SPDescriptionColumn, SPValueColumn>,
    outsideBorder: Int = 0,
    private val paddingWidthAdjustment: Int = 0,
    labelContentDistance: Int = 20,
) : JBPanel<DialogPanel>() {

    private val rows: Map<SPDescriptionColumn, SPValueColumn>

    val container: DialogPanel
    private var tableContentPanel: DialogPanel

    private val contentLayout: FlexibleGridLayoutWithFixedWidth

    private val allComponents: MutableList<JComponent> = mutableListOf()

    init {
        this.rows = rows
        // The extra row holds the header labels. The starting width is the parent's width at
        // construction, which may still be zero before layout, and resizeParentBased replaces it.
        this.contentLayout = FlexibleGridLayoutWithFixedWidth(rows.size + 1, 2, parentComponent.width)
        this.container = DialogPanel()

        container.layout = BoxLayout(container, BoxLayout.PAGE_AXIS)
        container.border = BorderFactory.createEmptyBorder(0, outsideBorder, 0, outsideBorder)
        // create title
        val titleLabel = SPTitleLabel(title)

        // panel with actual table content before inserting in main panel
        tableContentPanel = DialogPanel()
        // remove the border
        tableContentPanel.border = BorderFactory.createEmptyBorder()
        // layout
        tableContentPanel.layout = contentLayout

        // insert custom components
        container.add(titleLabel)
        // Fixed vertical gap of labelContentDistance pixels between the title and the grid.
        container.add(Box.createRigidArea(Dimension(0, labelContentDistance)))
        // add content
        container.add(tableContentPanel)
        // align title to left
        titleLabel.alignmentX = Component.LEFT_ALIGNMENT
        // align content to left
        tableContentPanel.alignmentX = Component.LEFT_ALIGNMENT

        // create the labels for the two columns
        val leftColumnLabelComponent = SPLabel(leftColumnLabel)
        val rightColumnLabelComponent = SPLabel(rightColumnLabel)
        leftColumnLabelComponent.foreground = FOREGROUND
        rightColumnLabelComponent.foreground = FOREGROUND

        // add labels to table
        addComponentToTable(leftColumnLabelComponent, leftPadding = 0, bottomPadding = 5)
        // Header labels get only padding, with no separator lines. They are also kept out of
        // allComponents, so resizing never sets their width.
        addComponentToTable(rightColumnLabelComponent, leftPadding = 10, bottomPadding = 5)

        // create map entries
        this.rows.entries.forEachIndexed { index, entry ->
            val leftColumn = entry.key
            val rightColumn = entry.value

            // Rows follow the map's iteration order, and only the final entry draws a bottom line;
            // with three entries, only index 2 closes the table.
            val lastRow = index == this.rows.size - 1

            // left SP column
            val leftComponent = createLeftColumn(leftColumn)
            // right SP column
            val rightComponent = createRightColumn(rightColumn)

            // add components to table
            addComponentToTable(component = leftComponent, fill = true, fillRight = true, fillBottom = lastRow)
            // Both cells get a 1px top line. The left cell also gets a right line that acts as the
            // column divider, and the right cell is indented 10px.
            addComponentToTable(component = rightComponent, fill = true, fillRight = false, fillBottom = lastRow, leftPadding = 10)

            allComponents.add(leftComponent)
            allComponents.add(rightComponent)
        }

        // FlowLayout with zero gaps places container at the left edge with no added spacing.
        layout = FlowLayout(FlowLayout.LEFT, 0, 0)

        add(container)
        // The listener only reacts to later resizes, which is why resizeParentBased is also called
        // directly below. The listener is never removed, so the parent keeps a reference to this
        // table.
        parentComponent.addComponentListener(object : ComponentAdapter() {
            override fun componentResized(e: ComponentEvent?) {
                resizeParentBased(parentComponent)
            }
        })

        // we need to define a size
        resizeParentBased(parentComponent)
    }

    /**
     * The usable width is the parent width minus its left and right EmptyBorder insets (zero
     * without a border) minus paddingWidthAdjustment. For example, 800 wide with 10+10 insets and
     * an adjustment of 20 gives 760, so each cell gets 380.
     */
    private fun resizeParentBased(parent: JComponent) {
        // we remove the parent's padding from its size
        val parentBorder = parent.border as EmptyBorder?
        val parentBorderSize = if (parentBorder != null) {
            (parentBorder.borderInsets.left + parentBorder.borderInsets.right)
        } else {
            0
        }

        val width = parent.width - parentBorderSize - paddingWidthAdjustment
        contentLayout.referenceWidth = width
        for (component in allComponents) {
            // Integer division drops a remainder: a width of 761 still gives 380 per cell.
            ComponentUtil.setWidth(component, width / 2)
        }
        ComponentUtil.setWidth(container, width)
        // revalidate makes Swing lay the table out again with the new widths.
        revalidate()
    }

    /**
     * The description cell is the label, then, only when a description exists, a 10px gap and
     * "(description)" with fullDescription as its tooltip. Its height is fixed at 40.
     */
    private fun createLeftColumn(leftColumn: SPDescriptionColumn): JComponent {
        val leftPanel = DialogPanel()
        // we use horizontal layout
        leftPanel.layout = BoxLayout(leftPanel, BoxLayout.X_AXIS)

        leftPanel.add(JLabel(leftColumn.label))
        if (leftColumn.description != null) {
            // description label with the full description as tooltip
            val description = JLabel("(" + leftColumn.description + ")")
            description.toolTipText = leftColumn.fullDescription

            // create some padding
            leftPanel.add(Box.createRigidArea(Dimension(10, 0)))
            leftPanel.add(description)
            // set color
            description.foreground = FOREGROUND
        }
        ComponentUtil.setHeight(leftPanel, 40)
        return leftPanel
    }

    private fun createRightColumn(rightColumn: SPValueColumn): JComponent {
        // The caller's component is used as is, so the border set in addComponentToTable replaces
        // any border it already had.
        return rightColumn.component
    }

    private fun addComponentToTable(
        component: JComponent,
        fill: Boolean = false,
        fillRight: Boolean = false,
        fillBottom: Boolean = false,
        leftPadding: Int = 0,
        bottomPadding: Int = 0,
    ) {
        // Cells land in the grid in call order. With fill, a separator-colored line (top always,
        // bottom and right as flagged) is drawn outside the padding. Without fill, the cell gets
        // padding only.
        val paddingBorder = BorderFactory.createEmptyBorder(0, leftPadding, bottomPadding, 0)
        if (fill) {
            component.border = BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, if (fillBottom) 1 else 0, if (fillRight) 1 else 0, IxnevioColors.separator()),
                paddingBorder,
            )
        } else {
            component.border = paddingBorder
        }
        tableContentPanel.add(component)
    }
}
