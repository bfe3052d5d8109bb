// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;
import standin.intellij.host.Host;

/** Answers the host's plugins: the loaded plugin (from its plugin.xml) and the dependencies present. */
public class PluginManagerCore {
  public static IdeaPluginDescriptor getPlugin(PluginId id) {
    String[] d = id == null ? null : Host.plugin(id.getIdString());
    return d == null ? null : descriptor(id, d[0], d[1]);
  }

  static IdeaPluginDescriptor descriptor(PluginId id, String name, String version) {
    return new IdeaPluginDescriptor() {
      @Override public PluginId getPluginId() { return id; }
      @Override public String getName() { return name; }
      @Override public String getVersion() { return version; }
      @Override public boolean isEnabled() { return true; }
    };
  }
}
