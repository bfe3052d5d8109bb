/*
 * Holds a single stack trace string in the read-only stackstrace property.
 */
package ai.ixnevio.unit.plugin.ui.dialog

class ReportedBug(val stackstrace: String)
