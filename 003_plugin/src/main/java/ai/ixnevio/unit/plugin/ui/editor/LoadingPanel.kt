/*
 * Shows a centred logo, a progress bar running from 0 to 100 and a status label beneath it. The
 * panel is built only the first time `component` is read. `setProgress` needs that build to have
 * happened, because the bar and the label exist only after `populate` runs. `revalidate` and
 * `repopulate` both just revalidate the panel that already exists, and do nothing before it is
 * built.
 */
package ai.ixnevio.unit.plugin.ui.editor

import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.component.label.SPLabel
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JPanel
import javax.swing.JProgressBar

class LoadingPanel : IxnevioComponent {
    private var container: JPanel? = null
    private var progressBar: JProgressBar? = null
    private var textStatus: SPLabel? = null

    /**
     * Assigns the `progressBar` and `textStatus` fields as a side effect, so `setProgress` can
     * reach the same widgets that this panel shows.
     */
    private fun createProgressBarPanel(): JPanel {
        progressBar = createProgressBar()
        textStatus = SPLabel("")
        return panel {
            row {
                icon(IxnevioIcons.ixnevioBigDefaultWithDescription()).align(AlignX.CENTER)
            }.bottomGap(BottomGap.MEDIUM)
            row {
                cell(progressBar!!).align(AlignX.CENTER)
            }
            row {
                cell(textStatus!!).align(AlignX.CENTER)
            }
        }.apply {
            // The 200px empty top border pushes the logo, bar and label well down from the top
            // edge.
            border = JBUI.Borders.emptyTop(200)
        }
    }

    private fun createProgressBar(): JProgressBar {
        val progressBar = JProgressBar()
        progressBar.maximum = 100
        progressBar.minimum = 0
        progressBar.preferredSize = Dimension(250, 4)
        return progressBar
    }


    private fun populate(): JPanel {
        val basePanel = JPanel()
        basePanel.layout = BorderLayout()
        basePanel.add(createProgressBarPanel(), BorderLayout.CENTER)
        return basePanel
    }

    /**
     * The panel is built on the first read and reused on every later read, so the progress widgets
     * are created exactly once.
     */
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
        container?.revalidate()
    }

    fun setProgress(value: Double, text: String) {
        // Only fractions from 0 to 1 are accepted, and both ends are allowed.
        if (value < 0 || value > 1) {
            throw RuntimeException("Invalid value")
        }
        // The fraction is scaled to the 0–100 range and truncated, so 0.375 becomes 37. The `!!`
        // throws if `component` has never been read.
        progressBar!!.value = (value * 100).toInt()
        textStatus!!.text = text
    }
}
