// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.openapi.project.Project;

/** One launch of a run profile: its executor, its runner and (made once, on first request) its state. */
public class ExecutionEnvironment {
  private final Project project;
  private final Executor executor;
  private final ProgramRunner<?> runner;
  private final RunProfile profile;
  private final RunnerAndConfigurationSettings settings;
  private RunProfileState state;

  public ExecutionEnvironment(Executor executor, ProgramRunner<?> runner, RunnerAndConfigurationSettings settings, Project project) {
    this(project, executor, runner, settings.getConfiguration(), settings);
  }

  ExecutionEnvironment(Project project, Executor executor, ProgramRunner<?> runner, RunProfile profile, RunnerAndConfigurationSettings settings) {
    this.project = project; this.executor = executor; this.runner = runner; this.profile = profile; this.settings = settings;
  }

  public Project getProject() { return project; }
  public Executor getExecutor() { return executor; }
  public ProgramRunner<?> getRunner() { return runner; }
  public RunProfile getRunProfile() { return profile; }
  public RunnerAndConfigurationSettings getRunnerAndConfigurationSettings() { return settings; }

  public synchronized RunProfileState getState() {
    if (state == null) state = profile.getState(executor, this);
    return state;
  }
}
