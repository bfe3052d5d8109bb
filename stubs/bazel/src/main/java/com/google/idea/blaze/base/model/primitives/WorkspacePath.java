// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.model.primitives;

/** A '/'-separated path relative to the workspace root ("" is the root itself). */
public final class WorkspacePath {
    private final String relativePath;

    public WorkspacePath(String relativePath) { this.relativePath = relativePath; }

    @Override public boolean equals(Object o) { return o instanceof WorkspacePath w && w.relativePath.equals(relativePath); }
    @Override public int hashCode() { return relativePath.hashCode(); }
    @Override public String toString() { return relativePath; }
}
