/*
 * Shortens a string with an ellipsis until its pixel width, measured with the reference
 * component's current font, is at most maxSize. The public method makes one proportional cut, then
 * checks the result; if it is still too wide, the private overload keeps trimming one character
 * per recursive call until the width ratio is at most 1.0.
 */
package ai.ixnevio.unit.plugin.ui.component.behavior

import javax.swing.JComponent

class ResizableComponentTextBehavior(
    private val referenceComponent: JComponent,
    private val maxSize: Int
) {
    fun resizeComponentText(currentText: String): String {
        val ratio = getTextSizeRadio(currentText)
        if (ratio > 1.0) {
            val charSize = currentText.length
            // Proportional first cut, e.g. 20 characters measuring 300 px against maxSize 200 give
            // ratio 1.5 and keep 13 characters plus the ellipsis.
            var newCharSize = (charSize / ratio).toInt()
            newCharSize = if (newCharSize >= charSize) newCharSize - 1 else newCharSize
            val newText = currentText.substring(0, newCharSize) + "..."
            val newRadio = getTextSizeRadio(newText)
            return if (newRadio > 1.0) resizeComponentText(currentText, newCharSize - 1) else newText
        }
        return currentText
    }

    private fun resizeComponentText(currentText: String, size: Int): String {
        val tmpSize = if (size >= currentText.length) size - 1 else size
        val newText = currentText.substring(0, tmpSize) + "..."
        val newRadio = getTextSizeRadio(newText)
        return if (newRadio > 1.0) resizeComponentText(currentText, tmpSize - 1) else newText
    }

    private fun getTextSizeRadio(text: String): Double {
        val refFont = referenceComponent.font
        val textWidth = referenceComponent.getFontMetrics(refFont).stringWidth(text)
        return textWidth.toDouble() / maxSize
    }
}
