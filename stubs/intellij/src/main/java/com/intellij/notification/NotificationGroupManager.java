// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.notification;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationGroupManager {
  private static final NotificationGroupManager INSTANCE = new NotificationGroupManager();
  private final Map<String, NotificationGroup> groups = new ConcurrentHashMap<>();

  public static NotificationGroupManager getInstance() { return INSTANCE; }

  public NotificationGroup getNotificationGroup(String groupId) { return groups.computeIfAbsent(groupId, NotificationGroup::new); }
}
