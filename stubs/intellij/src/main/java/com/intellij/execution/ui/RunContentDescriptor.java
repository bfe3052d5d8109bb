// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.actionSystem.AnAction;
import javax.swing.Icon;
import javax.swing.JComponent;

public class RunContentDescriptor {
  private final ExecutionConsole console;
  private final ProcessHandler processHandler;
  private final JComponent component;
  private final String displayName;
  private final Icon icon;
  private final AnAction[] restartActions;
  private boolean activateToolWindow = true, reuseActivation = true;
  private String toolWindowId;

  public RunContentDescriptor(ExecutionConsole executionConsole, ProcessHandler processHandler, JComponent component,
                              String displayName, Icon icon, Runnable activationCallback, AnAction[] restartActions) {
    // The activation callback is dropped in this stub, unlike the platform class, which keeps it.
    this.console = executionConsole; this.processHandler = processHandler; this.component = component;
    this.displayName = displayName; this.icon = icon; this.restartActions = restartActions == null ? new AnAction[0] : restartActions;
  }

  public ExecutionConsole getExecutionConsole() { return console; }
  public ProcessHandler getProcessHandler() { return processHandler; }
  public JComponent getComponent() { return component; }
  public String getDisplayName() { return displayName; }
  public Icon getIcon() { return icon; }
  public AnAction[] getRestartActions() { return restartActions; }
  public boolean isActivateToolWindowWhenAdded() { return activateToolWindow; }
  public void setActivateToolWindowWhenAdded(boolean activate) { activateToolWindow = activate; }
  public void setReuseToolWindowActivation(boolean reuse) { reuseActivation = reuse; }
  public String getContentToolWindowId() { return toolWindowId; }
  public void setContentToolWindowId(String id) { toolWindowId = id; }
}
