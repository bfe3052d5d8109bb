/*
 * Builds a titled, vertical list panel in which each entry of the rows map becomes one row: a
 * label whose tooltip is the description, beside the value column's component. The rows go into a
 * one-column grid layout inside a box container under the title. A listener on the parent
 * component recomputes the usable width on every resize and pushes it into the grid layout, each
 * row and the container.
 */
package ai.ixnevio.unit.plugin.ui.component.table

import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.component.label.SPLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPTitleLabel
import ai.ixnevio.unit.plugin.ui.testcode.input.FlexibleGridLayoutWithFixedWidth
import ai.ixnevio.unit.plugin.ui.utils.ComponentUtil.Companion.setHeight
import ai.ixnevio.unit.plugin.ui.utils.ComponentUtil.Companion.setWidth

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBPanel
import com.intellij.util.ui.JBUI

import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent

import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.border.EmptyBorder

class SPList( parentComponent: JComponent,title: String, rows: Map<SPDescriptionColumn, SPValueColumn>,outsideBorder: Int = 0,private val paddingWidthAdjustment: Int = 0, labelContentDistance :Int = 20 ) : JBPanel<DialogPanel>() {
    /**
     * One grid row per map entry and a single column; the reference width starts as the parent's
     * current width and is replaced on each resize.
     */
    private val contentLayout = FlexibleGridLayoutWithFixedWidth(rows.size, 1,parentComponent.width)
    private var listContentPanel: DialogPanel
    private val container: DialogPanel
    /**
     * Row panels are kept here so resizeParentBased can give each the same width.
     */
    private val allComponents = mutableListOf<JComponent>()
    init {

        container =  DialogPanel()
        container.layout = BoxLayout(container, BoxLayout.PAGE_AXIS)
        container.border = BorderFactory.createEmptyBorder(0, outsideBorder, 0, outsideBorder)
        val titleLabel = SPTitleLabel(title)
        listContentPanel = DialogPanel()
        listContentPanel.border = BorderFactory.createEmptyBorder()
        listContentPanel.layout = contentLayout


        // Add components
        container.add(titleLabel)
        container.add(Box.createRigidArea(Dimension(0, labelContentDistance)))
        container.add(listContentPanel)

        // Both children share left alignment, which BoxLayout needs to line them up flush left.
        titleLabel.alignmentX = LEFT_ALIGNMENT
        listContentPanel.alignmentX = LEFT_ALIGNMENT


        // Rows follow the map's iteration order; keys that are equal data-class values can only
        // appear once.
        rows.forEach {
            val valueColumn = it.value
            val descriptionColumn = it.key

            val contentPanel = DialogPanel()
            contentPanel.layout = GridBagLayout()
            val gridBagConstraints = GridBagConstraints()
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL
            contentPanel.border = BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, IxnevioColors.separator()),
                BorderFactory.createEmptyBorder(0, 0, 0, 0)
            )

            val value = valueColumn.component.apply { alignmentY = 0.5f }

            // A null label becomes an empty label, so every row still has a first column.
            val label = if(descriptionColumn.label == null){ SPLabel("")}else {SPLabel(descriptionColumn.label)}.apply {
                toolTipText = descriptionColumn.description
                foreground = JBUI.CurrentTheme.ContextHelp.FOREGROUND
                alignmentY = 0.5f
            }

            // Add components to the parent panel
            gridBagConstraints.gridx = 0
            gridBagConstraints.gridy = 0
            // GridBagLayout splits spare width by weight: with 200 spare pixels the label gets 10
            // and the value gets 190.
            gridBagConstraints.weightx = 0.05
            contentPanel.add(label, gridBagConstraints)
            gridBagConstraints.gridx = 1
            gridBagConstraints.gridy = 0
            gridBagConstraints.weightx = 0.95
            contentPanel.add(value, gridBagConstraints)

            listContentPanel.add(contentPanel)

            setHeight(label, 60)

            allComponents.add(contentPanel)
        }
        listContentPanel.add(DialogPanel())


        // Set layout
        layout = FlowLayout(FlowLayout.LEFT,0,0)

        // Add parent panel to the JPanel
        add(container)

        // Keeps the widths in step with the parent after every resize.
        parentComponent.addComponentListener(object : ComponentAdapter() {

            override fun componentResized(e: ComponentEvent?) {
                resizeParentBased(parentComponent)
            }
        })

        resizeParentBased(parentComponent)
    }

    private fun resizeParentBased(parent:JComponent){
        // The parent's border must be null or an EmptyBorder; null counts as no insets.
        val parentBorderSize = (parent.border as EmptyBorder?)?.run { borderInsets.left + borderInsets.right } ?: 0
        // Example: a parent 800 wide with insets of 10 and 10 and an adjustment of 20 gives 760.
        val width = parent.width - parentBorderSize - this.paddingWidthAdjustment

        contentLayout.referenceWidth = width

        for (allComponent in allComponents) {
            setWidth(allComponent, width)
        }
        setWidth(container, width)
        // Revalidation makes each row and this panel lay out again with the new widths.
        listContentPanel.components.forEach { it.revalidate() }
        this.revalidate()
    }
}
