// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution;

public interface KillableProcess {
  boolean canKillProcess();

  void killProcess();
}
