// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution.process;

public abstract class ProcessHandler {
  public abstract boolean isProcessTerminated();

  public abstract void destroyProcess();
}
