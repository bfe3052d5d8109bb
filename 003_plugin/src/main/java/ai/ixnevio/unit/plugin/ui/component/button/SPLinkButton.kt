/*
 * Link-styled, left-aligned, borderless button drawn in baseColor, which falls back to the theme
 * link colour, with a font that is bold when bold is REGULAR. Hovering underlines the text and
 * sets boldAndUnderline, and leaving removes the underline. turnonHighlight paints the
 * hovered-link colour, and turnofHighlight calls reset, which clears the flag, re-derives the font
 * without underline and restores baseColor.
 */
package ai.ixnevio.unit.plugin.ui.component.button

import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.util.FontUtil

import com.intellij.util.ui.JBUI

import java.awt.Color
import java.awt.Font
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.BorderFactory
import javax.swing.plaf.basic.BasicButtonUI

open class SPLinkButton(
    text: String,
    val bold: Bold = Bold.NO,
    var baseColor: Color? = null
) : SPBaseButton(text), HighlightItem {

    /**
     * Set when the pointer first enters; while it is set, turnonHighlight leaves the font
     * untouched. Only reset clears it; mouseExited does not.
     */
    private var boldAndUnderline = false

    init {
        this.ui = BasicButtonUI()
        this.isBorderPainted = false
        this.isOpaque = true
        this.isContentAreaFilled = false
        this.border = BorderFactory.createEmptyBorder()
        this.horizontalAlignment = LEFT
        if (this.baseColor == null) {
            this.baseColor = IxnevioColors.textLink()
        }
        this.foreground = this.baseColor
        // Applies the bold setting to the inherited font before any listener can run.
        this.font = buildFont(font)
        addMouseListener(object: MouseAdapter() {
            override fun mouseEntered(e: MouseEvent) {
                boldAndUnderline = true
                buttonReference().font = FontUtil.makeUnderline(buildFont(buttonReference().font))
                buttonReference().foreground = baseColor
            }

            override fun mouseExited(e: MouseEvent) {
                buttonReference().font = FontUtil.removeUnderline(buttonReference().font)
                buttonReference().foreground = baseColor
            }
        })
    }

    fun reset(){
        boldAndUnderline = false
        buttonReference().font = FontUtil.removeUnderline(buildFont(buttonReference().font))
        buttonReference().foreground = baseColor
    }

    private fun buildFont(baseFont: Font): Font{
        // NO returns the font unchanged; REGULAR derives a bold copy at the same size.
        return when(bold){
            Bold.NO -> baseFont
            Bold.REGULAR -> baseFont.deriveFont(Font.BOLD)
        }
    }

    override fun turnonHighlight() {
        if(!boldAndUnderline)
            buttonReference().font = FontUtil.removeUnderline(buttonReference().font)
        buttonReference().foreground = JBUI.CurrentTheme.Link.Foreground.HOVERED
    }

    override fun turnofHighlight() {
        reset()
    }

    override fun buttonReference(): SPBaseButton = this
}
