/*
 * Gives subclasses a way to highlight a more-actions button while the mouse is over a wrapper
 * panel, by attaching one shared hover listener to the panel and its components.
 */
package ai.ixnevio.unit.plugin.ui.testcode.input

import ai.ixnevio.unit.plugin.ui.component.button.SPMoreActionsOnValueButton
import ai.ixnevio.unit.plugin.ui.utils.IxnevioUIUtil
import com.intellij.openapi.ui.DialogPanel
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

abstract class FieldWrapper {
    fun addMouseListenerShowMoreButton(wrapperPanel: DialogPanel, moreButton: SPMoreActionsOnValueButton) {
        val listener = object : MouseAdapter() {
            override fun mouseEntered(e: MouseEvent?) {
                moreButton.turnonHighlight()
            }

            override fun mouseExited(e: MouseEvent?) {
                moreButton.turnofHighlight()
            }
        }
        wrapperPanel.addMouseListener(
            listener
        )
        // Each component that findAllComponents returns at this call gets the same listener, so
        // entering any of them toggles the highlight too; components added afterwards are not
        // covered.
        for (child in IxnevioUIUtil.findAllComponents(wrapperPanel)) {
            child.addMouseListener(
                listener
            )
        }
    }
}
