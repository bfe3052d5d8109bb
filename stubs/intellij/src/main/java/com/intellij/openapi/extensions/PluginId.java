// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.extensions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PluginId implements Comparable<PluginId> {
  private static final Map<String, PluginId> IDS = new ConcurrentHashMap<>();
  private final String id;

  private PluginId(String id) { this.id = id; }

  public static PluginId getId(String id) { return IDS.computeIfAbsent(id, PluginId::new); }

  /** The id if the host knows a plugin of that id, else null. */
  public static PluginId findId(String id) { return IDS.get(id); }

  public String getIdString() { return id; }

  @Override public int compareTo(PluginId o) { return id.compareTo(o.id); }

  @Override public String toString() { return id; }
}
