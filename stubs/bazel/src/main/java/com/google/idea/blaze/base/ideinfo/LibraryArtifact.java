// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.ideinfo;

import org.jetbrains.annotations.Nullable;

public final class LibraryArtifact {
    private final ArtifactLocation classJar;

    public LibraryArtifact(ArtifactLocation classJar) { this.classJar = classJar; }

    public @Nullable ArtifactLocation getClassJar() { return classJar; }
}
