package ai.ixnevio.unit.plugin.ui

import javax.swing.JComponent

/**
 * An interface for all main UI components of this plugin.
 */
interface IxnevioComponent {

    /**
     * The main component for this item.
     */
    val component: JComponent

    /**
     * Revalidates the main component of this item.
     */
    fun revalidate()

    /**
     * Repopulates the component.
     */
    fun repopulate()
}
