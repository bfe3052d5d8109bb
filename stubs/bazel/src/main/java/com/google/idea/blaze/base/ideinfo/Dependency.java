// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.ideinfo;

public final class Dependency {
    private final TargetKey targetKey;

    public Dependency(TargetKey targetKey) { this.targetKey = targetKey; }

    public TargetKey getTargetKey() { return targetKey; }

    @Override public String toString() { return targetKey.toString(); }
}
