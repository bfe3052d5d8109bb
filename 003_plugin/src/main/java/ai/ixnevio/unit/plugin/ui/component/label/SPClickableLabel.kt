/*
 * Label that behaves like a link. Hovering underlines its font and shows a hand cursor, and
 * leaving restores both. A click calls the given listener with an ActionEvent whose source is the
 * label.
 */
package ai.ixnevio.unit.plugin.ui.component.label

import ai.ixnevio.unit.plugin.util.FontUtil
import java.awt.Cursor
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

class SPClickableLabel(text: String, action: ActionListener) : SPLabel(text) {

    /**
     * Lets the anonymous listener reach the label, since inside the adapter this refers to the
     * adapter.
     */
    private val current: SPClickableLabel = this

    init {

        addMouseListener(object : MouseAdapter() {

            override fun mouseEntered(e: MouseEvent) {

                // Set underlined font
                current.font = FontUtil.makeUnderline(current.font)
                current.cursor = Cursor(Cursor.HAND_CURSOR)
            }

            override fun mouseClicked(e: MouseEvent?) {
                // Id 0 and an empty command, so listeners can tell labels apart only by the
                // source.
                action.actionPerformed(ActionEvent(current, 0, ""))
            }

            override fun mouseExited(e: MouseEvent) {

                // Set regular font
                current.font = FontUtil.removeUnderline(current.font)
                current.cursor = Cursor(Cursor.DEFAULT_CURSOR)
            }
        })
    }
}
