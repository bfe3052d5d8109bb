// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.run.state;

/** The common state of a bazel command run configuration: its flags. */
public final class BlazeCommandRunConfigurationCommonState implements RunConfigurationState {
    private final RunConfigurationFlagsState blazeFlagsState = new RunConfigurationFlagsState();

    public RunConfigurationFlagsState getBlazeFlagsState() { return blazeFlagsState; }
}
