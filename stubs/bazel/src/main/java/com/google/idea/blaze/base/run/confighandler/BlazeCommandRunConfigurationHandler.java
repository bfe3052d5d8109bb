// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.run.confighandler;

import com.google.idea.blaze.base.run.state.BlazeCommandRunConfigurationCommonState;
import com.google.idea.blaze.base.run.state.RunConfigurationState;

public final class BlazeCommandRunConfigurationHandler {
    private final BlazeCommandRunConfigurationCommonState state = new BlazeCommandRunConfigurationCommonState();

    public RunConfigurationState getState() { return state; }
}
