/*
 * Icon-only button sized to its default icon. At rest it shows iconBlank, or iconDefault when
 * there is no blank icon; it shows iconHover while hovered and iconDefault after the pointer
 * leaves. turnonHighlight swaps the resting icon for iconDefault, and turnofHighlight puts the
 * resting icon back.
 */
package ai.ixnevio.unit.plugin.ui.component.button

import java.awt.Dimension
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.Icon
import javax.swing.plaf.basic.BasicButtonUI

open class SPIconButton(
    private val iconDefault: Icon,
    private val iconHover: Icon? = null,
    private val iconBlank: Icon? = null,
) : SPBaseButton(null), HighlightItem {

    /**
     * Fills a missing hover icon with the default icon and leaves iconBlank null, so the button
     * rests on iconDefault.
     */
    constructor(iconDefault: Icon, iconHover: Icon? = null) :
            this(iconDefault, iconHover ?: iconDefault, null)

    init {
        this.ui = BasicButtonUI()
        this.isBorderPainted = false
        this.isOpaque = true
        this.isContentAreaFilled = false
        this.icon = iconBlank ?: iconDefault
        this.preferredSize = Dimension(iconDefault.iconWidth, iconDefault.iconHeight)
        addMouseListener(object: MouseAdapter() {
            override fun mouseEntered(e: MouseEvent) {
                buttonReference().icon = iconHover ?: iconDefault
            }

            override fun mouseExited(e: MouseEvent) {
                buttonReference().icon = iconDefault
            }
        })
    }

    override fun turnonHighlight() {
        val referenceIcon = iconBlank ?: iconDefault
        if(icon == referenceIcon)
            buttonReference().icon = iconDefault
    }

    override fun turnofHighlight() {
        icon = iconBlank ?: iconDefault
    }

    override fun buttonReference(): SPBaseButton = this
}
