// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ide.plugins;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.notification.NotificationGroup;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.PluginId;
import java.io.File;
import java.lang.module.ModuleDescriptor.Version;
import javax.swing.Icon;
import javax.xml.parsers.DocumentBuilderFactory;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Update checks read a custom plugin repository's updatePlugins.xml
 * ({@code <plugins><plugin id="…" url="…" version="…"/></plugins>}), named by the system property
 * {@value #UPDATE_PLUGINS} as a URL or a file; without it nothing is checked. A newer version of the
 * plugin than the loaded one is reported as an Update, a list that can't be read as CheckFailed.
 */
public class StandalonePluginUpdateChecker implements Disposable {
  public static final String UPDATE_PLUGINS = "idea.standin.updatePlugins";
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
    String source = System.getProperty(UPDATE_PLUGINS);
    if (source == null) {
      System.err.println("[update] " + pluginId + ": no plugin repository set (-D" + UPDATE_PLUGINS + "), nothing checked");
      return;
    }
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      PluginUpdateStatus status = check(source);
      if (status != null) ApplicationManager.getApplication().invokeLater(() -> callback.invoke(status));
    });
  }

  /** The newest version the list offers for the plugin when newer than the loaded one, null when none is. */
  private PluginUpdateStatus check(String source) {
    IdeaPluginDescriptor installed = PluginManagerCore.getPlugin(pluginId);
    try {
      String uri = source.contains("://") ? source : new File(source).toURI().toString();
      NodeList plugins = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(uri).getElementsByTagName("plugin");
      Version newest = Version.parse(installed.getVersion());
      String update = null;
      for (int i = 0; i < plugins.getLength(); i++) {
        Element plugin = (Element) plugins.item(i);
        if (!plugin.getAttribute("id").equals(pluginId.getIdString())) continue;
        Version offered = Version.parse(plugin.getAttribute("version"));
        if (offered.compareTo(newest) > 0) { newest = offered; update = plugin.getAttribute("version"); }
      }
      return update == null ? null : new PluginUpdateStatus.Update(PluginManagerCore.descriptor(pluginId, installed.getName(), update));
    } catch (Exception e) {
      return new PluginUpdateStatus.CheckFailed("Cannot read " + source, e.toString());
    }
  }

  public final void installPluginUpdate(PluginUpdateStatus.Update update, Function0<Unit> cancelCallback) {
    System.err.println("[update] " + pluginId + ": updates cannot be installed here");
    cancelCallback.invoke();
  }

  @Override public void dispose() {}
}
