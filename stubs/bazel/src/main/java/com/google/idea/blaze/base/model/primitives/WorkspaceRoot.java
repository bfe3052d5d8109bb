// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.model.primitives;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;
import standin.bazel.Workspace;

import java.io.File;

/** The workspace folder: the project's folder. */
public final class WorkspaceRoot {
    private final File directory;

    public WorkspaceRoot(File directory) { this.directory = directory.getAbsoluteFile(); }

    public static WorkspaceRoot fromProject(Project project) {
        String base = project.getBasePath();
        if (base == null) throw new IllegalStateException("Project " + project.getName() + " has no folder");
        return new WorkspaceRoot(new File(base));
    }

    /** The workspace path of file, or null when it lies outside the workspace. */
    public @Nullable WorkspacePath workspacePathForSafe(File file) {
        String rel = Workspace.relative(directory, file);
        return rel == null ? null : new WorkspacePath(rel);
    }
}
