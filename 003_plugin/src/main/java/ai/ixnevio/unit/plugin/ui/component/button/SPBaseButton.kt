/*
 * Base JButton that shows a hand cursor while the pointer is over it and restores the default
 * cursor when the pointer leaves. Subclasses return themselves from buttonReference, which the
 * anonymous listener uses to reach the button.
 */
package ai.ixnevio.unit.plugin.ui.component.button

import java.awt.Cursor
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.Icon
import javax.swing.JButton

abstract class SPBaseButton : JButton {

    constructor(text: String?) : this(text, null)

    constructor(text: String?, icon: Icon?) : super(text, icon) {
        addMouseListener(object : MouseAdapter() {
            override fun mouseEntered(e: MouseEvent) {
                buttonReference().cursor = Cursor(Cursor.HAND_CURSOR)
            }

            override fun mouseExited(e: MouseEvent) {
                buttonReference().cursor = Cursor(Cursor.DEFAULT_CURSOR)
            }
        })
    }

    abstract fun buttonReference(): SPBaseButton
}
