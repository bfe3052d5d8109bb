// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.actionSystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> children = new CopyOnWriteArrayList<>();

  public DefaultActionGroup() {}

  public void add(AnAction action) { children.add(action); }

  public void addAll(List<? extends AnAction> actions) { children.addAll(actions); }

  @Override public AnAction[] getChildren(AnActionEvent e) { return children.toArray(new AnAction[0]); }
}
