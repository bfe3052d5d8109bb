/*
 * Wraps the Swing component shown in a table's value column.
 */
package ai.ixnevio.unit.plugin.ui.component.table

import javax.swing.JComponent

data class SPValueColumn(
    val component: JComponent,
)
