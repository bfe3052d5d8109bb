/*
 * Central catalogue of the plugin's icons, each loaded through IntelliJ's IconLoader from an
 * absolute resource path under /icons. Most accessors delegate to one of three private helpers.
 * These build the file name from a base name, an optional _hover suffix and, for themed icons, a
 * _dark or _light suffix read from ThemeUtil at call time. Two accessors return platform icons
 * from AllIcons, and the indexed loading and circle accessors supply frames for
 * IxnevioAnimatedIcons. Apart from ICON, accessors build their path on every call, so each call
 * returns the variant that matches the current theme.
 */
package ai.ixnevio.unit.plugin.ui.icons

import ai.ixnevio.unit.plugin.ui.theme.ThemeUtil

import com.intellij.icons.AllIcons
import com.intellij.openapi.util.IconLoader

import javax.swing.Icon

/**
 * Icons are stored in resources/icons
 */
object IxnevioIcons {
    @JvmField
    val ICON: Icon = IconLoader.getIcon("/icons/ixnevio_default13.svg", javaClass)
    fun ixnevioDefault() = loadIconHover("ixnevio_default")
    fun ixnevioDefaultSmall() = loadIconHover("ixnevio_default_small")

    fun ixnevioDefault16() = loadIconHover("ixnevio_default16")
    fun ixnevioDefault13() = loadIconHover("ixnevio_default13")
    /**
     * No theme or hover suffix, so this resolves to /icons/ixnevio_default16_highlight.svg.
     */
    fun ixnevioGeneratedTest() = loadIconSimple("ixnevio_default16_highlight")
    fun dropDownExpanded() = loadIconThemeAndHover("drop_down_expanded")
    fun dropDownCollapsed() = loadIconThemeAndHover("drop_down_collapsed")
    fun ixnevioBigDefaultWithDescription() = loadIconThemeAndHover("ixnevio_big_default_with_description")
    fun emailLogin() = loadIconHover("email_login")

    fun blank() = loadIconHover("blank")

    fun edit() = loadIconThemeAndHover("edit")
    /**
     * Same base name with isHover set: in a dark theme this resolves to
     * /icons/edit_hover_dark.svg, while edit() gives /icons/edit_dark.svg.
     */
    fun editHover() = loadIconThemeAndHover("edit", true)

    fun party() = loadIconHover("party")

    fun copy() = loadIconThemeAndHover("copy")
    fun copyHover() = loadIconThemeAndHover("copy", true)

    fun delete() = loadIconThemeAndHover("delete")
    fun deleteHover() = loadIconThemeAndHover("delete", true)

    fun disable() = loadIconThemeAndHover("disable")

    fun restore() = loadIconHover("restore")
    /**
     * Hover variant without a theme suffix, which resolves to /icons/restore_hover.svg.
     */
    fun restoreHover() = loadIconHover("restore", true)

    fun scrollUp() = loadIconHover("scroll_up")
    fun scrollDown() = loadIconHover("scroll_down")

    fun usage() = loadIconThemeAndHover("usage")
    fun usageHover() = loadIconThemeAndHover("usage", true)

    fun settings() = loadIconThemeAndHover("settings")

    /**
     * Platform icons from AllIcons, so no resource under /icons is read.
     */
    fun close(): Icon = AllIcons.Actions.Close
    fun closeHover(): Icon = AllIcons.Actions.CloseHovered

    fun settingsHover() = loadIconThemeAndHover("settings", true)

    fun mock() = loadIconThemeAndHover("mock")
    fun mockHover() = loadIconThemeAndHover("mock", true)
    fun notNull() = loadIconThemeAndHover("notnull")
    fun nulll() = loadIconThemeAndHover("null")
    fun static() = loadIconThemeAndHover("static")

    fun target() = loadIconThemeAndHover("target")
    fun repeat() = loadIconHover("repeat")

    fun more() = loadIconThemeAndHover("more")
    fun moreHover() = loadIconThemeAndHover("more", true)
    fun staticHover() = loadIconThemeAndHover("static", true)
    fun objectt() = loadIconThemeAndHover("object")
    fun objecttHover() = loadIconThemeAndHover("object", true)
    fun real() = loadIconThemeAndHover("real")

    fun plus() = loadIconHover("plus")

    fun greenCircle() = loadIconHover("green_circle")
    fun grayCircle() = loadIconHover("gray_circle")
    fun yellowCircle() = loadIconHover("yellow_circle")
    fun redCircle() = loadIconHover("red_circle")
    fun fileActive() = loadIconHover("file_active")
    fun fileInactive() = loadIconHover("file_inactive")
    fun needsAttention() = loadIconHover("needs_attention")
    fun info() = loadIconHover("info")
    fun folder() = loadIconThemeAndHover("folder")
    fun packageDefault() = loadIconThemeAndHover("package_default")
    fun classDefault() = loadIconThemeAndHover("class_default")
    fun exception() = loadIconHover("exception")
    fun exceptionHover() = loadIconHover("exception", true)
    fun github() = loadIconThemeAndHover("github_logo")
    fun gitlab() = loadIconHover("gitlab_logo")

    fun menuSettings() = loadIconThemeAndHover("menu_settings")
    fun newStamp() = loadIconThemeAndHover("new_stamp")
    fun obsoleteStamp() = loadIconThemeAndHover("obsolete_stamp")
    fun updatedStamp() = loadIconThemeAndHover("updated_stamp")

    fun linkedin() = loadIconHover("linkedin_logo")
    fun generationError() = loadIconThemeAndHover("generation_error")
    fun testFailed() = loadIconThemeAndHover("test_failed")
    fun testNotCompile() = loadIconThemeAndHover("test_not_compile")
    fun testPassed() = loadIconThemeAndHover("test_passed")
    fun classFailed() = loadIconThemeAndHover("class_failed")
    fun classNotCompile() = loadIconThemeAndHover("class_not_compile")
    fun classWarning() = loadIconThemeAndHover("class_warning")
    fun classPassed() = loadIconThemeAndHover("class_passed")
    fun packageFailed() = loadIconThemeAndHover("package_failed")
    fun packageNotCompile() = loadIconThemeAndHover("package_not_compile")
    fun packageWarning() = loadIconThemeAndHover("package_warning")
    fun packagePassed() = loadIconThemeAndHover("package_passed")
    fun mail() = loadIconHover("mail")
    fun next() = loadIconHover("next")
    fun nextHover() = loadIconHover("next", true)

    fun search1() = loadIconSimple("search1")
    fun search2() = loadIconSimple("search2")
    /**
     * Only search3 is themed; search1 and search2 each load a single file for both themes.
     */
    fun search3() = loadIconThemeAndHover("search3")
    fun leftArrow() = loadIconSimple("arrow-left")
    fun checkSuccess() = loadIconSimple("check_success")

    /**
     * The frame index goes straight into the path and the theme picks the folder; for example,
     * index 3 in a light theme gives /icons/loading/light/3.svg.
     */
    fun loading(index : Int) = IconLoader.getIcon("/icons/loading/${if(ThemeUtil.isDark()){"dark"} else {"light"}}/${index}.svg", javaClass)
    /**
     * Not themed, so circle(9) reads /icons/circle/9.svg.
     */
    fun circle(index : Int) = IconLoader.getIcon("/icons/circle/${index}.svg", javaClass)
    fun testSkipped() = loadIconThemeAndHover("skipped")
    fun testDisabled() = loadIconThemeAndHover("test_disabled")

    /**
     * The suffix order is fixed: hover comes before theme, then the extension. Resource files must
     * therefore be named like base_hover_dark.svg or base_light.svg.
     */
    private fun loadIconThemeAndHover(name: String, isHover: Boolean = false, extension: String = "svg") =
            IconLoader.getIcon("/icons/$name${if (isHover)"_hover" else ""}${if (ThemeUtil.isDark()) "_dark" else "_light"}.$extension", javaClass)

    /**
     * Hover suffix only, so the same icon file serves both themes.
     */
    private fun loadIconHover(name: String, isHover: Boolean = false, extension: String = "svg") =
            IconLoader.getIcon("/icons/$name${if (isHover)"_hover" else ""}.$extension", javaClass)

    /**
     * Uses the name exactly as given, so dashes are kept: leftArrow() reads /icons/arrow-left.svg.
     */
    private fun loadIconSimple(name: String, extension: String = "svg") =
            IconLoader.getIcon("/icons/$name.$extension", javaClass)
}
