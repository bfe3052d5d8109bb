/*
 * Shows a left-aligned row with a "sort" label and a combo box listing the description of each
 * sorting option, and turns the chosen entry back into a comparator. The panel is built in init
 * and rebuilt by repopulate, which also replaces the combo box, so listeners given to
 * addComboBoxListener reach only the combo box that exists at that call.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.component.label.SPCommentLabel
import ai.ixnevio.unit.plugin.ui.testcode.stub.SortingOptions
import com.intellij.openapi.ui.ComboBox
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.event.ActionListener
import java.util.Comparator
import javax.swing.BorderFactory
import javax.swing.DefaultComboBoxModel
import javax.swing.JLabel
import javax.swing.JPanel

class SortPanel<T>(private val items: Array<SortingOptions<T>>) : IxnevioComponent {

    private var container: JPanel? = null
    private var sortTestsComboBox: ComboBox<String>? = null
    private var sortTestsLabel: JLabel? = null

    init {
        container = populate()
    }

    private val selectedItem: SortingOptions<T>
        get() = items.first { it.description == sortTestsComboBox!!.selectedItem }

    val sortComparator: Comparator<T> get() {
        val comparator = this.selectedItem
        // The selected option is handed to its own getComparator to build the result.
        return comparator.getComparator(comparator)
    }

    private fun populate(): JPanel {
        val panel = JPanel()
        panel.layout = FlowLayout(FlowLayout.LEFT, 0, 0)

        val toolbarComboBoxItems = items.map {
            it.description
        }.toTypedArray()

        sortTestsComboBox = ComboBox(DefaultComboBoxModel(toolbarComboBoxItems))
        // The same 90 by 35 size is used as both minimum and preferred size, so the flow layout
        // keeps the box at that width.
        val dimension = Dimension(90, 35)
        sortTestsComboBox!!.border = BorderFactory.createEmptyBorder()
        sortTestsComboBox!!.minimumSize = dimension
        sortTestsComboBox!!.preferredSize = dimension

        sortTestsLabel = SPCommentLabel(IxnevioBundle.message("sort"))
        panel.add(sortTestsLabel)
        panel.add(sortTestsComboBox)
        return panel
    }

    fun addComboBoxListener(listener: ActionListener) {
        sortTestsComboBox?.addActionListener(listener)
    }

    override val component: JPanel get() {
        if (container == null) {
            container = populate()
        }
        return container!!
    }

    override fun revalidate() {
        container?.revalidate()
    }

    override fun repopulate() {
        container = populate()
    }

}
