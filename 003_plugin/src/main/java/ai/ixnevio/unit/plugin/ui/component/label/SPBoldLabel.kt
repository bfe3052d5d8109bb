/*
 * Bold label; when maxTextSize is given and exceeded, the text is cut to that many characters plus
 * an ellipsis, and a cursor tooltip shows the full text.
 */
package ai.ixnevio.unit.plugin.ui.component.label

import com.intellij.ide.HelpTooltip
import java.awt.Font
import javax.swing.JLabel

class SPBoldLabel(text: String, maxTextSize: Int? = null) : JLabel(
    if (maxTextSize != null && text.length > maxTextSize) {
        /**
         * With maxTextSize 5, "Inheritance" shows as "Inher...".
         */
        text.substring(0, maxTextSize) + "..."
    } else {
        text
    }
) {

    init {
        font = font.deriveFont(Font.BOLD)
        if (maxTextSize != null && text.length > maxTextSize) {
            HelpTooltip()
                .setTitle(text)
                .setLocation(HelpTooltip.Alignment.CURSOR)
                .installOn(this)
        }
    }
}
