// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.notification;

import com.intellij.openapi.project.Project;
import standin.intellij.host.HostWindow;

public interface Notifications {
  final class Bus {
    private Bus() {}

    public static void notify(Notification notification) { notify(notification, null); }

    /** Logs the notification to stderr and, unless headless, shows it briefly in the host window's corner. */
    public static void notify(Notification notification, Project project) {
      System.err.println("[notification] " + notification.getType() + " " + notification.getTitle() + ": " + notification.getContent());
      HostWindow.showNotification(notification, project);
    }
  }
}
