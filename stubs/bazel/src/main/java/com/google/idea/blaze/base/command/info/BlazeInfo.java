// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.command.info;

import java.io.File;

public final class BlazeInfo {
    private final File workspaceRoot;

    public BlazeInfo(File workspaceRoot) { this.workspaceRoot = workspaceRoot; }

    /** <workspace>/bazel-bin. */
    public File getBlazeBinDirectory() { return new File(workspaceRoot, "bazel-bin"); }
}
