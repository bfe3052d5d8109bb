// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution;

public abstract class Executor {
  public abstract String getId();

  public abstract String getToolWindowId();
}
