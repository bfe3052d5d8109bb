// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.actionSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Actions by id, as plugin.xml registers them. */
public class ActionManager {
  private static final ActionManager INSTANCE = new ActionManager();
  private final Map<String, AnAction> actions = new ConcurrentHashMap<>();

  public static ActionManager getInstance() { return INSTANCE; }

  public AnAction getAction(String id) { return actions.get(id); }

  public void registerAction(String id, AnAction action) { actions.put(id, action); }

}
