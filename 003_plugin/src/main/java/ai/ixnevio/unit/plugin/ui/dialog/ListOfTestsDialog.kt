/*
 * Shows a list of test names in a dialog that cannot be edited. The constructor sets the title and
 * then calls DialogWrapper.init(), which builds the centre panel: a scrollable text area with one
 * entry of tests per line.
 */
package ai.ixnevio.unit.plugin.ui.dialog

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.panel
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JTextArea

class ListOfTestsDialog(label:String, private val tests: List<String>) : DialogWrapper(true) {
    init {
        title = label
        init()
    }

    override fun createCenterPanel(): JComponent {
        val panel = panel {
            row {
                // Both the row and the column resize and the cell fills both ways, so the text
                // area grows with the dialog. The scroll pane handles lists longer than the 650 by
                // 350 area.
                scrollCell(createListOfTestsTextArea())
                    .align(AlignX.FILL)
                    .align(AlignY.FILL)
                    .resizableColumn()
            }.resizableRow()
        }


            panel.border = BorderFactory.createEmptyBorder(20, 0, 20, 0)
            val dimension = Dimension(650, 350)
            panel.minimumSize = dimension
            panel.size = dimension
            panel.preferredSize = dimension

            return panel
        }

        internal fun createListOfTestsTextArea(): JTextArea {
            val textArea = JTextArea()
            textArea.isEditable = false
            // Each test goes on its own line with no trailing newline, and an empty list leaves
            // the area blank.
            textArea.text = tests.joinToString("\n")
            return textArea
        }


    }
