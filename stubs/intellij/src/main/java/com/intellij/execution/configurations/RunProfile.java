// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution.configurations;

import com.intellij.execution.Executor;
import com.intellij.execution.runners.ExecutionEnvironment;

public interface RunProfile {
  RunProfileState getState(Executor executor, ExecutionEnvironment environment);

  String getName();
}
