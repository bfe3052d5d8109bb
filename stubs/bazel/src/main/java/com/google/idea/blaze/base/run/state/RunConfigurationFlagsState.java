// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.run.state;

import java.util.ArrayList;
import java.util.List;

/** The raw bazel flags of a run configuration. */
public final class RunConfigurationFlagsState {
    private List<String> rawFlags = new ArrayList<>();

    public List<String> getRawFlags() { return List.copyOf(rawFlags); }

    public void setRawFlags(List<String> flags) { rawFlags = new ArrayList<>(flags); }
}
