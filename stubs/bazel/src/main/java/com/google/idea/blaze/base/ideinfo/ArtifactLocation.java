// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.ideinfo;

import java.util.Objects;

public final class ArtifactLocation {
    private final String relativePath;

    public ArtifactLocation(String relativePath) { this.relativePath = relativePath; }

    public String getRelativePath() { return relativePath; }

    @Override public boolean equals(Object o) { return o instanceof ArtifactLocation a && a.relativePath.equals(relativePath); }
    @Override public int hashCode() { return Objects.hash(relativePath); }
    @Override public String toString() { return relativePath; }
}
