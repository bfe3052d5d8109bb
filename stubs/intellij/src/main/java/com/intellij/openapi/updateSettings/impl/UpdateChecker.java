// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.updateSettings.impl;

import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;

public class UpdateChecker {
  private static final NotificationGroup GROUP = NotificationGroupManager.getInstance().getNotificationGroup("IDE and Plugin Updates");

  public static NotificationGroup getNotificationGroup() { return GROUP; }
}
