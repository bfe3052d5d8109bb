// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution.testDiscovery;

import com.intellij.execution.Location;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.RunConfigurationProducer;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiMethod;

/** Makes one run profile for a set of test methods. */
public abstract class TestDiscoveryConfigurationProducer extends RunConfigurationProducer<RunConfiguration> {
  @SuppressWarnings("unchecked")
  public abstract boolean isApplicable(Location<PsiMethod>... locations);

  public abstract RunProfile createProfile(Location<PsiMethod>[] testMethods, Module module, ConfigurationContext context, String configurationName);
}
