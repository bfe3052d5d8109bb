/*
 * Chooses whether SPLinkButton keeps its font or derives a bold copy.
 */
package ai.ixnevio.unit.plugin.ui.component.button

enum class Bold {
    NO,
    REGULAR
}
