// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.sync.workspace;

import com.google.idea.blaze.base.model.primitives.WorkspacePath;
import com.google.idea.blaze.base.model.primitives.WorkspaceRoot;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public final class WorkspacePathResolver {
    private final WorkspaceRoot root;

    public WorkspacePathResolver(WorkspaceRoot root) { this.root = root; }

    public @Nullable WorkspacePath getWorkspacePath(File file) { return root.workspacePathForSafe(file); }
}
