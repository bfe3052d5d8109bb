// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import standin.intellij.host.Host;

public abstract class AnAction {
  private final Presentation templatePresentation = new Presentation();

  public AnAction() {}
  public AnAction(String text) { templatePresentation.setText(text); }
  public AnAction(String text, String description, Icon icon) {
    templatePresentation.setText(text);
    templatePresentation.setDescription(description);
    templatePresentation.setIcon(icon);
  }

  public abstract void actionPerformed(AnActionEvent e);

  public void update(AnActionEvent e) {}

  public ActionUpdateThread getActionUpdateThread() { return ActionUpdateThread.BGT; }

  public final Presentation getTemplatePresentation() { return templatePresentation; }

  /** Pressing one of the key strokes while the focus is inside the component performs this action. */
  public final void registerCustomShortcutSet(ShortcutSet shortcutSet, JComponent component) {
    // The key strokes go only into the component's input and action maps; the platform also stores
    // the set as the action's shortcut set.
    String key = "action:" + System.identityHashCode(this);
    for (KeyStroke k : shortcutSet.getKeyStrokes()) component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(k, key);
    component.getActionMap().put(key, new AbstractAction() {
      @Override public void actionPerformed(ActionEvent ev) { Host.perform(AnAction.this, Host.actionEvent(AnAction.this, component)); }
    });
  }

  public static Project getEventProject(AnActionEvent e) { return e == null ? null : e.getData(CommonDataKeys.PROJECT); }

  @Override public String toString() { return getClass().getSimpleName() + "(" + templatePresentation.getText() + ")"; }
}
