// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.run.state;

/** The state a run configuration handler keeps. */
public interface RunConfigurationState {}
