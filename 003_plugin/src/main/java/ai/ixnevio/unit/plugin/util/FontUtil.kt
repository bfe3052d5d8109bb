/*
 * Derives adjusted copies of AWT fonts, either smaller in point size or with underline turned on
 * or off, leaving the given font unchanged.
 */
package ai.ixnevio.unit.plugin.util

import java.awt.Font
import java.awt.font.TextAttribute

object FontUtil {

    fun decreaseSize(font: Font, fontSize: Float): Font {
        // The new size is the int size minus the float amount, so 12 minus 2f gives 10f.
        return font.deriveFont(font.size - fontSize)
    }

    fun makeUnderline(font: Font): Font {
        val attributes: MutableMap<TextAttribute, Any> = mutableMapOf()
        attributes[TextAttribute.UNDERLINE] = TextAttribute.UNDERLINE_ON
        return font.deriveFont(attributes)
    }

    fun removeUnderline(font: Font): Font {
        val attributes: MutableMap<TextAttribute, Any> = mutableMapOf()
        attributes[TextAttribute.UNDERLINE] = -1
        return font.deriveFont(attributes)
    }
}
