/*
 * Callback contract for reporting cancelled, failed or timed-out work by class name.
 */
package ai.ixnevio.unit.plugin.managers

interface ErrorNotifier {
    fun notifyCancel(className: String)
    fun notifyCoreError(className: String, throwable: Throwable?)
    fun notifyTimeoutError(className: String)
}
