// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.ideinfo;

import com.google.common.collect.ImmutableMap;
import org.jetbrains.annotations.Nullable;

public final class TargetMap {
    private final ImmutableMap<TargetKey, TargetIdeInfo> targets;

    public TargetMap(ImmutableMap<TargetKey, TargetIdeInfo> targets) { this.targets = targets; }

    public @Nullable TargetIdeInfo get(TargetKey key) { return targets.get(key); }

    public ImmutableMap<TargetKey, TargetIdeInfo> map() { return targets; }
}
