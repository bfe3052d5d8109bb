// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution.actions;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.psi.PsiElement;

public abstract class ConfigurationFromContext {
  public abstract RunnerAndConfigurationSettings getConfigurationSettings();

  public abstract PsiElement getSourceElement();

  public RunConfiguration getConfiguration() { return getConfigurationSettings().getConfiguration(); }
}
