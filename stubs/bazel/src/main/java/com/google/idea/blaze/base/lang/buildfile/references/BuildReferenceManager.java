// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.lang.buildfile.references;

import com.google.idea.blaze.base.lang.buildfile.psi.FuncallExpression;
import com.google.idea.blaze.base.model.primitives.Label;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;
import standin.bazel.Workspace;

import java.io.File;
import java.util.Map;

/** Resolves labels to the rule calls of the BUILD files. */
public final class BuildReferenceManager {
    private static final Map<Project, BuildReferenceManager> INSTANCES = new java.util.WeakHashMap<>();
    private final Project project;

    private BuildReferenceManager(Project project) { this.project = project; }

    public static synchronized BuildReferenceManager getInstance(Project project) {
        return INSTANCES.computeIfAbsent(project, BuildReferenceManager::new);
    }

    /** The rule call declaring the label, or null (no label, no workspace, no such package or rule). */
    public @Nullable PsiElement resolveLabel(@Nullable Label label) {
        File root = Workspace.root(project);
        if (label == null || root == null) return null;
        Workspace.Rule rule = Workspace.find(root, label.toString());
        return rule == null ? null : new FuncallExpression(project, root, rule);
    }
}
