/*
 * HTML label showing the bold part followed by the normal part, with angle brackets escaped so
 * both strings appear literally. The icon and alignment are changed only when they are passed.
 */
package ai.ixnevio.unit.plugin.ui.component.label

import javax.swing.Icon
import javax.swing.JLabel

class SPTypeLabel(
    bold: String,
    normal: String,
    icon: Icon? = null,
    horizontalAlignment: Int? = null,
) : JLabel(
        """
        <html>
            <b>${bold.replace("<", "&lt;").replace(">", "&gt;")}</b> 
                    ${normal.replace("<", "&lt;").replace(">", "&gt;")}
        </html>
    """.trimIndent(),
    ) {
    init {
        icon?.let {
            this.icon = it
        }

        horizontalAlignment?.let {
            this.horizontalAlignment = it
        }
    }
}
