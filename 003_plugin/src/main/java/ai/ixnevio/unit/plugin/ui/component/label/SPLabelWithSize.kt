/*
 * Label whose shown text is always referenceText passed through a ResizableComponentTextBehavior
 * limited by maxSize. That text is recomputed on every component resize, and a cursor tooltip
 * keeps the full string.
 */
package ai.ixnevio.unit.plugin.ui.component.label

import ai.ixnevio.unit.plugin.ui.component.behavior.ResizableComponentTextBehavior
import com.intellij.ide.HelpTooltip
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.JLabel

open class SPLabelWithSize(
    private val referenceText: String,
    maxSize: Int,
) : JLabel(referenceText) {
    private var resizableBehavior: ResizableComponentTextBehavior

    init {
        // Installed while text still equals referenceText, before the behaviour rewrites it, so
        // the tooltip title is the full string.
        HelpTooltip().setTitle(text).setLocation(HelpTooltip.Alignment.CURSOR).installOn(current())

        this.resizableBehavior =
            ResizableComponentTextBehavior(
                current(),
                maxSize,
            )
        this.current().text = resizableBehavior.resizeComponentText(referenceText)

        this.addComponentListener(
            object : ComponentAdapter() {
                override fun componentResized(e: ComponentEvent?) {
                    // Always starts from referenceText rather than the current text, so earlier
                    // shortening is never compounded.
                    current().text = resizableBehavior.resizeComponentText(referenceText)
                }
            },
        )
    }

    private fun current(): SPLabelWithSize = this
}
