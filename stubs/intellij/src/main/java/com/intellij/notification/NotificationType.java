// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.notification;

public enum NotificationType { IDE_UPDATE, INFORMATION, WARNING, ERROR }
