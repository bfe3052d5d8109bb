// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution.impl;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import standin.intellij.java.RunContent;

/** Starts a profile's state and shows its console in the Run tool window. */
public class DefaultJavaProgramRunner implements ProgramRunner<Object> {
  public DefaultJavaProgramRunner() {}

  @Override public String getRunnerId() { return "Run"; }

  /**
   * This stub accepts every executor and profile; the platform runner checks the executor id and
   * the profile's type first.
   */
  @Override public boolean canRun(String executorId, RunProfile profile) { return true; }

  @Override public void execute(ExecutionEnvironment environment) {
    RunContentDescriptor d = doExecute(environment.getState(), environment);
    if (d != null) RunContent.show(d);
  }

  protected RunContentDescriptor doExecute(RunProfileState state, ExecutionEnvironment env) {
    ExecutionResult r = state.execute(env.getExecutor(), this);
    if (r == null) return null;
    ExecutionConsole c = r.getExecutionConsole();
    return new RunContentDescriptor(c, r.getProcessHandler(), c == null ? null : c.getComponent(),
      env.getRunProfile().getName(), null, null, new AnAction[0]);
  }
}
