// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution.actions;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.psi.PsiElement;

public class ConfigurationFromContextImpl extends ConfigurationFromContext {
  private final RunnerAndConfigurationSettings settings;
  private final PsiElement source;

  /**
   * The producer argument is ignored in this stub, unlike the platform class, which keeps it.
   */
  public ConfigurationFromContextImpl(RunConfigurationProducer<?> producer, RunnerAndConfigurationSettings settings, PsiElement sourceElement) {
    this.settings = settings; this.source = sourceElement;
  }

  @Override public RunnerAndConfigurationSettings getConfigurationSettings() { return settings; }
  @Override public PsiElement getSourceElement() { return source; }
}
