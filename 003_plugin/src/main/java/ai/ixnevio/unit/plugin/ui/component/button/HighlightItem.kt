/*
 * Two-call contract the icon, label and link buttons implement to toggle highlighting.
 */
package ai.ixnevio.unit.plugin.ui.component.button

interface HighlightItem {
    fun turnonHighlight()
    fun turnofHighlight()
}
