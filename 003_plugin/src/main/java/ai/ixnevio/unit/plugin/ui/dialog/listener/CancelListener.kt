/*
 * Declares a single onCancel callback for implementers to react to cancellation.
 */
package ai.ixnevio.unit.plugin.ui.dialog.listener

interface CancelListener {
    fun onCancel()
}
