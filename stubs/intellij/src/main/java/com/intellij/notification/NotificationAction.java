// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

/** An action of a notification; the event's data context holds the notification under "Notification". */
public abstract class NotificationAction extends DumbAwareAction {
  protected NotificationAction(String text) { super(text); }

  public abstract void actionPerformed(AnActionEvent e, Notification notification);

  @Override public final void actionPerformed(AnActionEvent e) {
    actionPerformed(e, (Notification) e.getDataContext().getData("Notification"));
  }

  public static NotificationAction createSimple(String text, Runnable action) {
    return new NotificationAction(text) {
      @Override public void actionPerformed(AnActionEvent e, Notification notification) { action.run(); }
    };
  }

  public static NotificationAction createSimpleExpiring(String text, Runnable action) {
    return new NotificationAction(text) {
      @Override public void actionPerformed(AnActionEvent e, Notification notification) {
        if (notification != null) notification.expire();
        action.run();
      }
    };
  }
}
