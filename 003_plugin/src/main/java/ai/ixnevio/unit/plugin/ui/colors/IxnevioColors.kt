/*
 * Supplies the plugin's UI colors, each computed afresh on every call so it follows the current
 * theme. Some come from Look-and-Feel keys through JBColor.namedColor; the others pick one of two
 * fixed RGB values by ThemeUtil.isDark(). toHexString turns a Color into a '#rrggbb' string.
 */
package ai.ixnevio.unit.plugin.ui.colors

import ai.ixnevio.unit.plugin.ui.theme.ThemeUtil

import com.intellij.ui.JBColor

import java.awt.Color

object IxnevioColors {

  fun textInfo(): Color = JBColor.namedColor("Label.foreground")

  fun textDisabled(): Color = JBColor.namedColor("TextField.inactiveForeground")

  fun textError(): Color {
    // Both JBColor arguments hold the same value, so the returned color does not switch by itself
    // when the theme changes. It stays fixed to what isDark() reported at this call, and callers
    // need to fetch it again after a theme change.
    return if(ThemeUtil.isDark()) JBColor(0xFF5261, 0xFF5261) else JBColor(0xC7222D, 0xC7222D)
  }

  fun textWarning(): Color {
    return if(ThemeUtil.isDark()) JBColor(0xAC7920, 0xAC7920) else JBColor(0xE1A336, 0xE1A336)
  }

  fun textSuccess(): Color {
    return if(ThemeUtil.isDark()) JBColor(0x00B288, 0x00B288) else JBColor(0x089975, 0x089975)
  }

  fun textLink(): Color = JBColor.namedColor("Link.activeForeground")

  fun textLinkHovered(): Color = JBColor.namedColor("Link.hoverForeground")

  fun tabsHover(): Color {
    return if(ThemeUtil.isDark()) JBColor.namedColor("TabbedPane.hoverColor")
    else JBColor.namedColor("TextField.highlight")
  }

  fun toolWindowHeaderActive(): Color {
    return if (ThemeUtil.isDark()) JBColor(0x3B4754, 0x3B4754) else JBColor(0xE3E7ED, 0xE3E7ED)
  }

  fun separator(): Color = JBColor.namedColor("Separator.separatorColor")

  fun textFieldBorder(): Color = JBColor.namedColor("Component.borderColor")

  fun separatorBorder(): Color {
    return if(ThemeUtil.isDark()) JBColor(0x323232, 0x323232) else JBColor(0xD1D1D1, 0xD1D1D1)
  }

  fun consoleOutput(): Color = if (ThemeUtil.isDark()) JBColor(0x2B2B2B, 0x2B2B2B) else JBColor.WHITE

  fun underLinedBackground(): Color = JBColor.namedColor("EditorTabs.underlinedTabBackground")

  fun warningBackground(): Color =
    if(ThemeUtil.isDark()) JBColor(0x594E32, 0x594E32) else JBColor(0xF5F0E6, 0xF5F0E6)

  fun infoBackground(): Color {
    return if(ThemeUtil.isDark()) JBColor(0x1C3956, 0x1C3956) else JBColor(0xE6EEF7, 0xE6EEF7)
  }

  fun errorBackground(): Color {
    return if(ThemeUtil.isDark()) JBColor(0x593D41, 0x593D41) else JBColor(0xF5E6E7, 0xF5E6E7)
  }

  fun successBackground(): Color? {
   return if(ThemeUtil.isDark()) JBColor(0x104942, 0x104942) else JBColor(0xD2EEE9, 0xD2EEE9)
  }

  /**
   * Drops the alpha byte of the ARGB value and prefixes the rest with "#".
   */
  fun toHexString(color: Color): String {
    // For opaque red, getRGB() is 0xFFFF0000, which gives "ffff0000" in lowercase; substring(2)
    // leaves "ff0000", and the result is "#ff0000".
    val rgb: String = Integer.toHexString(color.getRGB())
    return "#" + rgb.substring(2)
  }
}
