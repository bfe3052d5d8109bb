// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.targetmaps;

import com.google.idea.blaze.base.model.primitives.Label;
import com.intellij.openapi.project.Project;
import standin.bazel.Workspace;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** Answers from the rules' srcs in the workspace's BUILD files. */
public final class SourceToTargetMap {
    private static final Map<Project, SourceToTargetMap> INSTANCES = new java.util.WeakHashMap<>();
    private final Project project;

    private SourceToTargetMap(Project project) { this.project = project; }

    public static synchronized SourceToTargetMap getInstance(Project project) {
        return INSTANCES.computeIfAbsent(project, SourceToTargetMap::new);
    }

    /** Labels of the rules whose srcs list the file (empty outside a Bazel workspace). */
    public Collection<Label> getTargetsToBuildForSourceFile(File file) {
        File root = Workspace.root(project);
        String rel = root == null ? null : Workspace.relative(root, file);
        if (rel == null) return List.of();
        return Workspace.rules(root).stream().filter(r -> r.srcs().contains(rel)).map(r -> new Label(r.label())).toList();
    }
}
