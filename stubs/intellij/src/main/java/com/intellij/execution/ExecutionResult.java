// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;

/** What a RunProfileState started: its console and its process. */
public interface ExecutionResult {
  ExecutionConsole getExecutionConsole();

  ProcessHandler getProcessHandler();
}
