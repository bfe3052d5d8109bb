// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution.actions;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.junit.testDiscovery.JUnitTestDiscoveryConfigurationProducer;
import com.intellij.openapi.project.Project;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import standin.intellij.host.Host;

/**
 * Makes run configurations from a context. The producers are the stand-in's JUnit one, those registered under
 * com.intellij.runConfigurationProducer, and those listed in META-INF/services of this class (other stand-ins).
 */
public abstract class RunConfigurationProducer<T extends RunConfiguration> {
  private static final RunConfigurationProducer<?> JUNIT = new JUnitTestDiscoveryConfigurationProducer();

  public static List<RunConfigurationProducer<?>> getProducers(Project project) {
    List<RunConfigurationProducer<?>> out = new ArrayList<>(List.of(JUNIT));
    for (Object o : Host.extensions("com.intellij.runConfigurationProducer")) if (o instanceof RunConfigurationProducer<?> p) out.add(p);
    for (RunConfigurationProducer<?> p : ServiceLoader.load(RunConfigurationProducer.class, RunConfigurationProducer.class.getClassLoader())) out.add(p);
    return out;
  }

  public ConfigurationFromContext createConfigurationFromContext(ConfigurationContext context) { return null; }
}
