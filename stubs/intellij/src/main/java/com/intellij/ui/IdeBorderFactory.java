// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui;

import java.awt.Insets;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public final class IdeBorderFactory {
  private IdeBorderFactory() {}

  public static Border createBorder(int sides) { return new SideBorder(JBColor.border(), sides); }

  public static Border createEmptyBorder(Insets insets) { return new EmptyBorder(insets); }
}
