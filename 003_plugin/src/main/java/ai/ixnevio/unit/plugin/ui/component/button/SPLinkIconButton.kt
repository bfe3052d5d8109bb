/*
 * Link button, bold by default and starting in the theme link colour, that shows an icon beside
 * its text.
 */
package ai.ixnevio.unit.plugin.ui.component.button

import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors

import javax.swing.Icon

class SPLinkIconButton(
    icon: Icon,
    text: String,
    bold: Bold = Bold.REGULAR
) : SPLinkButton(text, bold, IxnevioColors.textLink()) {

    init {
        this.icon = icon
    }
}
