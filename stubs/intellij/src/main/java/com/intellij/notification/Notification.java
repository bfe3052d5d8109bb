// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;

public class Notification {
  private final String groupId;
  private final String title;
  private final String content;
  private final NotificationType type;
  private final List<AnAction> actions = new ArrayList<>();
  private final List<Runnable> whenExpired = new ArrayList<>();
  private Icon icon;
  private boolean suggestionType;
  private boolean expired;

  public Notification(String groupId, String content, NotificationType type) { this(groupId, "", content, type); }

  public Notification(String groupId, String title, String content, NotificationType type) {
    this.groupId = groupId; this.title = title; this.content = content; this.type = type;
  }

  public String getGroupId() { return groupId; }
  public String getTitle() { return title; }
  public String getContent() { return content; }
  public NotificationType getType() { return type; }
  public Icon getIcon() { return icon; }
  public boolean isSuggestionType() { return suggestionType; }
  public List<AnAction> getActions() { return actions; }

  public Notification setIcon(Icon icon) { this.icon = icon; return this; }

  public Notification setSuggestionType(boolean suggestionType) { this.suggestionType = suggestionType; return this; }

  public Notification addAction(AnAction action) { actions.add(action); return this; }

  public void notify(Project project) { Notifications.Bus.notify(this, project); }

  public synchronized boolean isExpired() { return expired; }

  /**
   * Expiring here only sets the flag and runs the whenExpired callbacks once; the platform also
   * hides the notification's balloon.
   */
  public void expire() {
    List<Runnable> l;
    synchronized (this) {
      if (expired) return;
      expired = true;
      l = new ArrayList<>(whenExpired);
    }
    l.forEach(Runnable::run);
  }

  public synchronized Notification whenExpired(Runnable r) { whenExpired.add(r); return this; }
}
