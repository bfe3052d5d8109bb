// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ide.plugins;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.notification.NotificationGroup;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.extensions.PluginId;
import javax.swing.Icon;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** Update checks reach no outside host here: a check only records its time, and never reports an update. */
public class StandalonePluginUpdateChecker implements Disposable {
  private final PluginId pluginId;
  private final String updateTimestampProperty;
  private final NotificationGroup notificationGroup;
  private final Icon notificationIcon;

  public StandalonePluginUpdateChecker(PluginId pluginId, String updateTimestampProperty, NotificationGroup notificationGroup, Icon notificationIcon) {
    this.pluginId = pluginId;
    this.updateTimestampProperty = updateTimestampProperty;
    this.notificationGroup = notificationGroup;
    this.notificationIcon = notificationIcon;
  }

  public final void queueUpdateCheck(Function1<? super PluginUpdateStatus, Boolean> callback) {
    PropertiesComponent.getInstance().setValue(updateTimestampProperty, String.valueOf(System.currentTimeMillis()));
    System.err.println("[update] " + pluginId + ": update check recorded (no update site is contacted)");
  }

  public final void installPluginUpdate(PluginUpdateStatus.Update update, Function0<Unit> cancelCallback) {
    System.err.println("[update] " + pluginId + ": updates cannot be installed here");
    cancelCallback.invoke();
  }

  @Override public void dispose() {}
}
