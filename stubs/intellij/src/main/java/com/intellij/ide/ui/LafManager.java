// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ide.ui;

/** The source of {@link LafManagerListener} events; see standin.intellij.ui.Theme for switching. */
public class LafManager {
  private static final LafManager INSTANCE = new LafManager();

  public static LafManager getInstance() { return INSTANCE; }
}
