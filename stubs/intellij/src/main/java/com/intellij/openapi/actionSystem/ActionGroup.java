// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.actionSystem;

public abstract class ActionGroup extends AnAction {
  public ActionGroup() {}

  public abstract AnAction[] getChildren(AnActionEvent e);

  /** A group does nothing itself; it shows its children. */
  @Override public void actionPerformed(AnActionEvent e) {}
}
