// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.sync.data;

import com.google.common.collect.ImmutableMap;
import com.google.idea.blaze.base.command.info.BlazeInfo;
import com.google.idea.blaze.base.ideinfo.ArtifactLocation;
import com.google.idea.blaze.base.ideinfo.Dependency;
import com.google.idea.blaze.base.ideinfo.JavaIdeInfo;
import com.google.idea.blaze.base.ideinfo.LibraryArtifact;
import com.google.idea.blaze.base.ideinfo.TargetIdeInfo;
import com.google.idea.blaze.base.ideinfo.TargetKey;
import com.google.idea.blaze.base.ideinfo.TargetMap;
import com.google.idea.blaze.base.model.BlazeProjectData;
import com.google.idea.blaze.base.model.primitives.Label;
import com.google.idea.blaze.base.model.primitives.WorkspaceRoot;
import com.google.idea.blaze.base.sync.workspace.WorkspacePathResolver;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;
import standin.bazel.Workspace;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Project data read from the workspace's BUILD files each time it is asked for. */
public final class BlazeProjectDataManager {
    private static final Map<Project, BlazeProjectDataManager> INSTANCES = new java.util.WeakHashMap<>();
    private final Project project;

    private BlazeProjectDataManager(Project project) { this.project = project; }

    public static synchronized BlazeProjectDataManager getInstance(Project project) {
        return INSTANCES.computeIfAbsent(project, BlazeProjectDataManager::new);
    }

    /** Null when the project is not a Bazel workspace. */
    public @Nullable BlazeProjectData getBlazeProjectData() {
        // Data comes back even before any sync, unlike the plugin, which gives null until the
        // project has been synced.
        File root = Workspace.root(project);
        if (root == null) return null;
        Map<TargetKey, TargetIdeInfo> targets = new LinkedHashMap<>();
        for (Workspace.Rule rule : Workspace.rules(root)) {
            List<Dependency> deps = rule.deps().stream().map(d -> new Dependency(new TargetKey(new Label(d)))).toList();
            // Every rule gets a Java info with one jar, even non-Java rules, for which the plugin
            // gives null.
            JavaIdeInfo java = new JavaIdeInfo(List.of(new LibraryArtifact(new ArtifactLocation(rule.jar()))));
            targets.putIfAbsent(new TargetKey(new Label(rule.label())), new TargetIdeInfo(deps, java));
        }
        WorkspaceRoot workspaceRoot = new WorkspaceRoot(root);
        return new BlazeProjectData(new TargetMap(ImmutableMap.copyOf(targets)), new BlazeInfo(root), new WorkspacePathResolver(workspaceRoot));
    }
}
