// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import java.awt.Component;
import javax.swing.SwingUtilities;

public class IdeFocusManager {
  private static final IdeFocusManager INSTANCE = new IdeFocusManager();

  public static IdeFocusManager getInstance(Project project) { return INSTANCE; }

  public void requestFocus(Component c, boolean forced) {
    if (c != null) SwingUtilities.invokeLater(c::requestFocusInWindow);
  }
}
