// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution.junit;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import java.util.LinkedHashSet;

/** A JUnit run of a set of test patterns ("Class" or "Class,method", classes by binary name). */
public class JUnitConfiguration implements RunConfiguration {
  private final String name;
  private final Project project;
  private final Data data = new Data();

  public JUnitConfiguration(String name, Project project) { this.name = name; this.project = project; }

  public Data getPersistentData() { return data; }
  @Override public String getName() { return name; }
  @Override public Project getProject() { return project; }
  @Override public RunProfileState getState(Executor executor, ExecutionEnvironment environment) { return new TestsPattern(this, environment); }

  public static class Data {
    public String PACKAGE_NAME = "";
    private LinkedHashSet<String> patterns = new LinkedHashSet<>();

    public LinkedHashSet<String> getPatterns() { return patterns; }
    public void setPatterns(LinkedHashSet<String> patterns) { this.patterns = patterns; }
  }
}
