/*
 * Runs the success or error callback held by the shared IxnevioBazelSyncCallbacks instance once a
 * partial Bazel sync finishes, then clears both so each registered callback fires at most once.
 */
package ai.ixnevio.unit.plugin.bazel

import com.google.idea.blaze.base.sync.SimpleSyncListener
import com.google.idea.blaze.base.sync.SyncMode
import com.google.idea.blaze.base.sync.SyncResult
import com.intellij.openapi.project.Project

class IxnevioBazelSyncListener : SimpleSyncListener {

    override fun syncFinished(project: Project?, syncMode: SyncMode?, syncResult: SyncResult?) {
        // Only partial syncs trigger the registered callbacks
        if (syncMode != null && syncMode == SyncMode.PARTIAL) {
            val bazelSyncCallbacks = IxnevioBazelSyncCallbacks.getInstance()
            val success = bazelSyncCallbacks.successCallback
            val failure = bazelSyncCallbacks.errorCallback
            // A null sync result takes the error branch; if the matching callback is null, nothing
            // runs and both callbacks stay registered.
            if (syncResult == SyncResult.SUCCESS && success != null) {
                success.invoke()
                bazelSyncCallbacks.resetCallbacks()
            } else if (syncResult != SyncResult.SUCCESS && failure != null) {
                failure.invoke()
                bazelSyncCallbacks.resetCallbacks()
            }
        }
    }
}
