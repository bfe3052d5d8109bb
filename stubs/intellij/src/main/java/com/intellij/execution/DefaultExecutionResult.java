// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;

public class DefaultExecutionResult implements ExecutionResult {
  private final ExecutionConsole console;
  private final ProcessHandler handler;

  public DefaultExecutionResult(ExecutionConsole console, ProcessHandler processHandler) { this.console = console; this.handler = processHandler; }

  @Override public ExecutionConsole getExecutionConsole() { return console; }
  @Override public ProcessHandler getProcessHandler() { return handler; }
}
