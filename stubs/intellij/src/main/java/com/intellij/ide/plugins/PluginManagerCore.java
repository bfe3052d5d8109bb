// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;
import standin.intellij.host.Host;

/** Answers the host's plugins: the loaded plugin (from its plugin.xml) and the dependencies present. */
public class PluginManagerCore {
  public static IdeaPluginDescriptor getPlugin(PluginId id) {
    String[] d = id == null ? null : Host.plugin(id.getIdString());
    if (d == null) return null;
    return new IdeaPluginDescriptor() {
      @Override public PluginId getPluginId() { return id; }
      @Override public String getName() { return d[0]; }
      @Override public String getVersion() { return d[1]; }
      @Override public boolean isEnabled() { return true; }
    };
  }
}
