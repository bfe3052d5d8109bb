// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution.junit;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import java.util.ArrayList;
import java.util.List;
import standin.intellij.java.TestLauncher;

/** Runs the configuration's patterns in a child JVM (standin.intellij.java.TestLauncher). */
public class TestsPattern implements RunProfileState {
  private final JUnitConfiguration configuration;
  private final ExecutionEnvironment environment;

  public TestsPattern(JUnitConfiguration configuration, ExecutionEnvironment environment) {
    this.configuration = configuration; this.environment = environment;
  }

  public JUnitConfiguration getConfiguration() { return configuration; }

  @Override public ExecutionResult execute(Executor executor, ProgramRunner<?> runner) {
    List<String> selectors = new ArrayList<>();
    for (String p : configuration.getPersistentData().getPatterns()) selectors.add(p.replace(',', '#'));
    return TestLauncher.start(configuration.getProject(), selectors, configuration.getName(), null);
  }
}
