/*
 * Shows a non-modal dialog with the logo, a progress bar held at half and a localised extraction
 * status label. The south panel is replaced by an empty JPanel, so the dialog has no buttons.
 */
package ai.ixnevio.unit.plugin.ui.dialog

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.component.label.SPLabel
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JProgressBar

class ModelExtractionDialog : DialogWrapper(true) {
    init {
        // Set before init() so the dialog is built as non-modal.
        isModal = false
        title = IxnevioBundle.message("model_extraction")
        init()
        createDefaultActions()
    }

    override fun createCenterPanel(): JComponent {
        val progressBar = JProgressBar()
        progressBar.maximum = 100
        progressBar.minimum = 0
        // Fixed at 50 of 100, and nothing here updates it later.
        progressBar.value = 50
        progressBar.preferredSize = Dimension(150, 4)
        val textStatus = SPLabel(IxnevioBundle.message("extracting_ixnevio_model"))

        val panel = panel {
            row { icon(IxnevioIcons.ixnevioBigDefaultWithDescription()).align(AlignX.CENTER) }.bottomGap(
                BottomGap.MEDIUM
            )
            row { cell(progressBar).align(AlignX.CENTER) }
            row { cell(textStatus).align(AlignX.CENTER) }
        }
        panel.border = BorderFactory.createEmptyBorder(20, 20, 20, 20)
        val dimension = Dimension(250, 150)
        panel.size = dimension
        panel.preferredSize = dimension
        return panel
    }

    /**
     * Replaces the default button area with an empty panel.
     */
    override fun createSouthPanel(): JComponent {
        return JPanel()
    }
}
