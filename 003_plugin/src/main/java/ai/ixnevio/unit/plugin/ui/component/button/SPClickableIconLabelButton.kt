/*
 * Button that flips between an unclicked and a clicked icon/text pair on each click, with the text
 * placed left of the icon. It starts visible only when created in the clicked state.
 * turnonHighlight shows it, and turnofHighlight hides it unless it currently shows a non-null
 * clicked icon.
 */
package ai.ixnevio.unit.plugin.ui.component.button

import javax.swing.Icon
import javax.swing.SwingConstants
import javax.swing.plaf.basic.BasicButtonUI

open class SPClickableIconLabelButton(
    unclickedText: String,
    clickedText: String? = null,
    iconUnclicked: Icon? = null,
    private val iconClicked: Icon? = null,
    defaultClicked: Boolean = false
) : SPBaseButton(unclickedText), HighlightItem {

    init{
        this.ui = BasicButtonUI()
        this.isBorderPainted = false
        this.isOpaque = true
        this.isContentAreaFilled = false
        this.horizontalTextPosition = SwingConstants.LEFT // opposite
        isVisible = defaultClicked
        icon = if(defaultClicked) iconClicked else iconUnclicked
        text = if(defaultClicked) clickedText else unclickedText
        addActionListener {
            if(icon == iconClicked && text == clickedText){
                icon = iconUnclicked
                text = unclickedText
            } else if(text == unclickedText) {
                icon = iconClicked
                text = clickedText
            }
        }
    }

    override fun turnonHighlight() {
        isVisible = true
    }

    override fun turnofHighlight() {
        if(icon == null || icon != iconClicked)
            isVisible = false
    }

    override fun buttonReference(): SPBaseButton = this
}
