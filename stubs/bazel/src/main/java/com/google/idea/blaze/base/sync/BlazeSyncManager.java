// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.sync;

import com.google.idea.blaze.base.model.primitives.Label;
import com.google.idea.blaze.base.model.primitives.WorkspacePath;
import com.intellij.openapi.project.Project;
import standin.bazel.Workspace;
import standin.intellij.host.Host;
import standin.intellij.java.JavaBuild;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

/** A sync "builds" the project (compiles its sources and tests) and then tells the sync listeners. */
public final class BlazeSyncManager {
    private static final Logger LOG = Logger.getLogger(BlazeSyncManager.class.getName());
    private static final Map<Project, BlazeSyncManager> INSTANCES = new java.util.WeakHashMap<>();
    private static final ExecutorService SYNCS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Bazel sync");
        t.setDaemon(true);
        return t;
    });
    private final Project project;

    private BlazeSyncManager(Project project) { this.project = project; }

    public static synchronized BlazeSyncManager getInstance(Project project) {
        return INSTANCES.computeIfAbsent(project, BlazeSyncManager::new);
    }

    /** Syncs the given targets and packages in the background; listeners hear PARTIAL with the result. */
    public void partialSync(Collection<? extends Label> targets, Collection<WorkspacePath> workspacePaths, String reason) {
        SYNCS.execute(() -> {
            SyncResult result;
            try {
                result = sync(targets, workspacePaths, reason) ? SyncResult.SUCCESS : SyncResult.FAILURE;
            } catch (RuntimeException e) {
                LOG.warning("Bazel sync failed: " + e);
                result = SyncResult.FAILURE;
            }
            for (Object listener : Host.extensions("com.google.idea.blaze.SimpleSyncListener"))
                if (listener instanceof SimpleSyncListener l) l.syncFinished(project, SyncMode.PARTIAL, result);
        });
    }

    private boolean sync(Collection<? extends Label> targets, Collection<WorkspacePath> workspacePaths, String reason) {
        File root = Workspace.root(project);
        LOG.info("Bazel sync (" + reason + ") of " + targets + " " + workspacePaths);
        if (root == null) {
            LOG.warning("Not a Bazel workspace: " + project.getBasePath());
            return false;
        }
        for (WorkspacePath path : workspacePaths)
            if (!new File(root, path.toString()).exists()) {
                LOG.warning("No such workspace path: " + path);
                return false;
            }
        for (Label target : targets)
            if (Workspace.find(root, target.toString()) == null) {
                LOG.warning("No such target: " + target);
                return false;
            }
        // Compiles the whole project whatever targets or paths were named, whereas the plugin's
        // partial sync runs a bazel build of only those targets.
        return JavaBuild.compile(project, true);
    }
}
