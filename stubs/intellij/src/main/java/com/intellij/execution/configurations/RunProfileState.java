// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.ProgramRunner;

public interface RunProfileState {
  ExecutionResult execute(Executor executor, ProgramRunner<?> runner);
}
