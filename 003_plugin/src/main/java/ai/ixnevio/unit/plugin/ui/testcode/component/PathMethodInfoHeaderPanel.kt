/*
 * Builds the header shown above a test path view. A back button runs the supplied callback. Beside
 * it, one label gives the test path name and method signature, and a breadcrumb lists the object
 * navigation stack with its last entry in bold. The panel depends only on the constructor values,
 * so it can be rebuilt at any time.
 */
package ai.ixnevio.unit.plugin.ui.testcode.component

import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.component.label.SPBasicLabel
import ai.ixnevio.unit.plugin.ui.testcode.MethodPathContext
import ai.ixnevio.unit.plugin.ui.utils.IxnevioUIUtil
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import javax.swing.JPanel
import javax.swing.border.CompoundBorder

class PathMethodInfoHeaderPanel(
    private val methodPathContext: MethodPathContext,
    private val objectNavigationStack: List<String>,
    private val returnCallBack: () -> Unit
) : IxnevioComponent {

    /**
     * A new panel tree is created on every read and nothing is cached, so each caller gets its own
     * instance.
     */
    override val component: JPanel get() {
        val titlePanel = createTitlePanel()
        val headerPanel = JPanel(VerticalLayout(10))
            .apply {
                add(titlePanel)
            }

        return headerPanel
    }

    private fun createTitlePanel(): DialogPanel {
        return panel {
            row {
                val icon = AllIcons.Actions.ArrowCollapse
                // The action does nothing except invoke returnCallBack; being DumbAwareAction, it
                // stays enabled while the IDE is indexing.
                actionButton(object : DumbAwareAction("Back", "Back", icon) {
                    override fun actionPerformed(e: AnActionEvent) {
                        returnCallBack.invoke()
                    }
                })
                panel {
                    row {
                        cell(SPBasicLabel(extractPathInfo(methodPathContext)))
                    }
                    row {
                        cell(extractObjectNavigationPanel())
                    }
                }
            }
        }.apply {
            // The bottom side line separates the header from the content below it, inside padding
            // of 10 top, 15 left and right, and 20 bottom.
            border = CompoundBorder(
                IdeBorderFactory.createBorder(SideBorder.BOTTOM),
                JBUI.Borders.empty(10, 15, 20, 15)
            )
        }
    }

    private fun extractObjectNavigationPanel(): DialogPanel {
        var path = ""
        // The string is rendered as HTML, so &nbsp; keeps the spaces around each bar.
        val separator = "&nbsp;|&nbsp;"
        // Example: ["A","B","C"] gives "A&nbsp;|&nbsp;B&nbsp;|&nbsp;<b>C</b>"; ["C"] skips this
        // branch and gives "<b>C</b>"; an empty stack gives "<b>empty</b>".
        if (objectNavigationStack.size > 1) {
            path = path + objectNavigationStack.dropLast(1).joinToString(separator) + separator
        }
        path += if (objectNavigationStack.isNotEmpty()) "<b>${objectNavigationStack.last()}</b>"
        else "<b>empty</b>"

        return panel {
            row {
                text(path)
            }
        }
    }

    private fun extractPathInfo(context: MethodPathContext): String {
        // Joins the two parts with a plain " | ", e.g. "<testPathName> | <signature>".
        return context.path.testPathName + " | " +
                IxnevioUIUtil.extractSignatureFromMethodInputParameters(context.method)
    }

    override fun revalidate() {
        // no op
    }

    override fun repopulate() {
        // no op
    }
}
