// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution.runners;

import com.intellij.execution.configurations.RunProfile;

public interface ProgramRunner<Settings> {
  String getRunnerId();

  boolean canRun(String executorId, RunProfile profile);

  void execute(ExecutionEnvironment environment);
}
