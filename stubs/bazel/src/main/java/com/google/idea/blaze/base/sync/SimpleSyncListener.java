// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.sync;

import com.intellij.openapi.project.Project;

/** Registered under the extension point com.google.idea.blaze.SimpleSyncListener. */
public interface SimpleSyncListener {
    default void syncFinished(Project project, SyncMode syncMode, SyncResult syncResult) {}
}
