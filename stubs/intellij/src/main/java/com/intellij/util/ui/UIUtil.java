// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.util.ui;

import java.awt.Color;
import javax.swing.UIManager;

public final class UIUtil {
  private UIUtil() {}

  public static Color getToolTipBackground() {
    Color c = UIManager.getColor("ToolTip.background");
    return c != null ? c : new Color(0xF7F7F7);
  }
}
