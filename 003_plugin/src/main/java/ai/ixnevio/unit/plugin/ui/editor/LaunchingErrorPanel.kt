/*
 * Builds a centred error screen for a failed launch. It shows an error icon with a compilation or
 * launch heading, a description, the error message and a link that opens a help dialog. The
 * component getter creates the panel on first access and caches it in container. Both revalidate
 * and repopulate only revalidate that cached panel, so they do nothing before the component has
 * been requested.
 */
package ai.ixnevio.unit.plugin.ui.editor

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.component.button.SPLinkButton
import ai.ixnevio.unit.plugin.ui.dialog.HelpPanelDialog
import ai.ixnevio.unit.plugin.ui.dialog.ReportedBug
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import java.awt.BorderLayout
import javax.swing.BorderFactory
import javax.swing.JPanel

class LaunchingErrorPanel(
    val project: Project, val message: String?,
    val stacktrace: String?, private val compilationError: Boolean
) : IxnevioComponent {

    private var container: JPanel? = null

    private fun createProgressBarPanel(): JPanel {
        val reportProblemButton = SPLinkButton(IxnevioBundle.message("send_stacktrace"))
        reportProblemButton.addActionListener {
            // When stacktrace is null the help dialog is opened without a ReportedBug attached.
            val dialog = if (stacktrace != null) HelpPanelDialog(ReportedBug(stacktrace)) else HelpPanelDialog()
            dialog.showAndGet()
        }

        val panel = panel {
            row {
                cell(errorTitlePanel()).align(com.intellij.ui.dsl.builder.AlignX.CENTER)
            }
            row {
                text("<h3>${IxnevioBundle.message("initialization_error_description")}</h3>")
                    .align(com.intellij.ui.dsl.builder.AlignX.CENTER)
            }
            row {
                // A null message falls back to the generic unexpected-runtime-error text from the
                // bundle.
                text(message ?: IxnevioBundle.message("unexpected_runtime_error"))
                    .align(com.intellij.ui.dsl.builder.AlignX.CENTER)
            }.bottomGap(BottomGap.MEDIUM)
            row {
                cell(reportProblemButton).align(com.intellij.ui.dsl.builder.AlignX.CENTER)
            }
        }.also {
            // The 200-pixel top padding pushes the content down the editor, with 30 pixels on the
            // left and right and none at the bottom.
            it.border = BorderFactory.createEmptyBorder(200, 30, 0, 30)
        }

        return panel
    }

    private fun errorTitlePanel(): JPanel {
        return panel {
            row {
                icon(Messages.getErrorIcon())
                // The constructor flag picks the heading: true shows the compilation error title,
                // false the launch error title.
                if (compilationError) {
                    text("<h1>${IxnevioBundle.message("compilation_error")}</h1>")
                } else {
                    text("<h1>${IxnevioBundle.message("launch_error")}</h1>")
                }
            }
        }
    }

    private fun populate(): JPanel {
        val basePanel = JPanel()
        basePanel.run {
            layout = BorderLayout()
            add(createProgressBarPanel(), BorderLayout.CENTER)
        }

        return basePanel
    }

    /**
     * Lazily built once; later calls return the same panel, so message and stacktrace changes
     * after the first access are never shown.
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

    /**
     * The panel is not rebuilt here; the existing container is only revalidated, the same as in
     * revalidate.
     */
    override fun repopulate() {
        container?.revalidate()
    }
}
