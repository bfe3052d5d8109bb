// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution.impl;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;

public class RunnerAndConfigurationSettingsImpl implements RunnerAndConfigurationSettings {
  private final RunConfiguration configuration;
  private boolean temporary;

  public RunnerAndConfigurationSettingsImpl(RunConfiguration configuration) { this.configuration = configuration; }

  @Override public RunConfiguration getConfiguration() { return configuration; }
  @Override public String getName() { return configuration.getName(); }
  @Override public boolean isTemporary() { return temporary; }
  @Override public void setTemporary(boolean temporary) { this.temporary = temporary; }
}
