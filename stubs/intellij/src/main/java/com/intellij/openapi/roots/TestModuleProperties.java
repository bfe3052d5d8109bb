// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;

/** The module holds its own tests, so it is no test module of another. */
public class TestModuleProperties {
  private TestModuleProperties() {}

  public static TestModuleProperties getInstance(Module module) { return new TestModuleProperties(); }

  public Module getProductionModule() { return null; }
}
