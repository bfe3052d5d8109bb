package ai.ixnevio.unit.plugin.ui.theme

import com.intellij.ui.JBColor

object ThemeUtil {

    /**
     * True when the IDE's look and feel is dark.
     */
    fun isDark(): Boolean = !JBColor.isBright()
}
