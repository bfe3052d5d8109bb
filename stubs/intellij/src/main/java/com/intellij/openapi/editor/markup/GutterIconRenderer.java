// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import javax.swing.Icon;

public abstract class GutterIconRenderer {
  public enum Alignment { CENTER }

  public abstract Icon getIcon();

  public String getTooltipText() { return null; }
  public AnAction getClickAction() { return null; }
  public ActionGroup getPopupMenuActions() { return null; }
  public boolean isNavigateAction() { return false; }
  public Alignment getAlignment() { return Alignment.CENTER; }
}
