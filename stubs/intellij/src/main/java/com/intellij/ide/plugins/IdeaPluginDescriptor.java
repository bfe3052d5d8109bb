// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public interface IdeaPluginDescriptor {
  PluginId getPluginId();
  String getName();
  String getVersion();
  boolean isEnabled();
}
