// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.impl.DefaultJavaProgramRunner;
import com.intellij.openapi.project.Project;
import standin.intellij.host.Host;

public final class ExecutionEnvironmentBuilder {
  private final Project project;
  private final Executor executor;
  private final RunProfile profile;
  private final RunnerAndConfigurationSettings settings;
  private ProgramRunner<?> runner;

  private ExecutionEnvironmentBuilder(Project project, Executor executor, RunProfile profile, RunnerAndConfigurationSettings settings) {
    this.project = project; this.executor = executor; this.profile = profile; this.settings = settings;
  }

  public static ExecutionEnvironmentBuilder create(Project project, Executor executor, RunProfile profile) {
    return new ExecutionEnvironmentBuilder(project, executor, profile, null);
  }

  public static ExecutionEnvironmentBuilder create(Executor executor, RunnerAndConfigurationSettings settings) {
    RunConfiguration c = settings.getConfiguration();
    return new ExecutionEnvironmentBuilder(c.getProject(), executor, c, settings);
  }

  public ExecutionEnvironmentBuilder runner(ProgramRunner<?> runner) { this.runner = runner; return this; }

  /** The runner is the first registered programRunner that can run the profile, else the default Java runner. */
  public ExecutionEnvironment build() {
    ProgramRunner<?> r = runner;
    if (r == null) for (Object o : Host.extensions("com.intellij.programRunner"))
      if (o instanceof ProgramRunner<?> p && p.canRun(executor.getId(), profile)) { r = p; break; }
    // When no registered runner fits, this stub falls back to the default Java runner; the
    // platform's build fails instead.
    return new ExecutionEnvironment(project, executor, r != null ? r : new DefaultJavaProgramRunner(), profile, settings);
  }
}
