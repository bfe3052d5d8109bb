/*
 * Link button that truncates its label with an ellipsis so it fits within maxSize pixels. Each
 * resize recomputes the label from the full referenceText, so earlier cuts never pile up. A
 * tooltip installed first shows the full label at the cursor.
 */
package ai.ixnevio.unit.plugin.ui.component.button

import ai.ixnevio.unit.plugin.ui.component.behavior.ResizableComponentTextBehavior

import com.intellij.ide.HelpTooltip

import java.awt.Color
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent

/**
 * Implements resizing behavior based on a maximun size
 * */
open class SPLinkButtonWithSize (
    val referenceText: String,
    bold: Bold = Bold.NO,
    baseColor: Color? = null,
    val maxSize: Int // pixles
) : SPLinkButton(referenceText, bold, baseColor) {

    /**
     * Initializers run in declaration order, so this.text is still the untruncated label when it
     * becomes the tooltip title.
     */
    init {
        HelpTooltip()
            .setTitle(this.text)
            .setLocation(HelpTooltip.Alignment.CURSOR)
            .installOn(current())
    }

    private var resizableBehavior = ResizableComponentTextBehavior(current(), maxSize)
    init {
        current().text = resizableBehavior.resizeComponentText(referenceText)
        addComponentListener(object: ComponentAdapter() {
            override fun componentResized(e: ComponentEvent?) {
                current().text = resizableBehavior.resizeComponentText(referenceText)
            }
        })
    }

    private fun current(): SPLinkButtonWithSize = this
}
