// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.model;

import com.google.idea.blaze.base.command.info.BlazeInfo;
import com.google.idea.blaze.base.ideinfo.TargetMap;
import com.google.idea.blaze.base.sync.workspace.WorkspacePathResolver;

/**
 * Only three parts here; the plugin's project data also carries sync state and more.
 */
public final class BlazeProjectData {
    private final TargetMap targetMap;
    private final BlazeInfo blazeInfo;
    private final WorkspacePathResolver workspacePathResolver;

    public BlazeProjectData(TargetMap targetMap, BlazeInfo blazeInfo, WorkspacePathResolver workspacePathResolver) {
        this.targetMap = targetMap;
        this.blazeInfo = blazeInfo;
        this.workspacePathResolver = workspacePathResolver;
    }

    public TargetMap getTargetMap() { return targetMap; }

    public BlazeInfo getBlazeInfo() { return blazeInfo; }

    public WorkspacePathResolver getWorkspacePathResolver() { return workspacePathResolver; }
}
