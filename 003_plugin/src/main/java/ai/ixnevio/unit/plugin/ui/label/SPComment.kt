/*
 * Label whose font is derived from its default via IxnevioFont.comment.
 */
package ai.ixnevio.unit.plugin.ui.label

import ai.ixnevio.unit.plugin.font.IxnevioFont

import javax.swing.JLabel

class SPComment(text: String) : JLabel(text) {

    init {
        font = IxnevioFont.comment(font)
    }
}
