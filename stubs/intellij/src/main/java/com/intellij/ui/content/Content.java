// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui.content;

import javax.swing.JComponent;

public class Content {
  private final JComponent component;
  private final String displayName;
  private final boolean lockable;

  Content(JComponent component, String displayName, boolean lockable) {
    this.component = component; this.displayName = displayName; this.lockable = lockable;
  }

  public JComponent getComponent() { return component; }

  public String getDisplayName() { return displayName; }

  public boolean isPinnable() { return lockable; }
}
