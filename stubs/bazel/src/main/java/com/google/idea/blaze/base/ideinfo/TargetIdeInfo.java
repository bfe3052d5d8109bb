// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.ideinfo;

import java.util.List;

public final class TargetIdeInfo {
    private final List<Dependency> dependencies;
    private final JavaIdeInfo javaIdeInfo;

    public TargetIdeInfo(List<Dependency> dependencies, JavaIdeInfo javaIdeInfo) {
        this.dependencies = List.copyOf(dependencies);
        this.javaIdeInfo = javaIdeInfo;
    }

    public List<Dependency> getDependencies() { return dependencies; }

    /** Null for a target that is not a Java rule. */
    public JavaIdeInfo getJavaIdeInfo() { return javaIdeInfo; }
}
