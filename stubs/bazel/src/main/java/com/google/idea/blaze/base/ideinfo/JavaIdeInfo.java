// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.ideinfo;

import java.util.List;

public final class JavaIdeInfo {
    private final List<LibraryArtifact> jars;

    public JavaIdeInfo(List<LibraryArtifact> jars) { this.jars = List.copyOf(jars); }

    public List<LibraryArtifact> getJars() { return jars; }
}
