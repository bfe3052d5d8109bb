/*
 * Label plus optional description, full description and info text for one list row.
 */
package ai.ixnevio.unit.plugin.ui.component.table

data class SPDescriptionColumn(val label: String?, val description: String? = null, val fullDescription: String?= null, val info: String? = null)
