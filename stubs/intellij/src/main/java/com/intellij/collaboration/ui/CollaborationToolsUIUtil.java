// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.collaboration.ui;

import java.awt.Font;
import javax.swing.JButton;

public final class CollaborationToolsUIUtil {
  private CollaborationToolsUIUtil() {}

  /** Styles the button as the primary one (bold text), as the IDE draws default buttons. */
  public static <T extends JButton> T defaultButton(T button) { setDefault(button, true); return button; }

  public static void setDefault(JButton button, boolean isDefault) {
    button.putClientProperty("JButton.default", isDefault);
    Font f = button.getFont();
    if (f != null) button.setFont(f.deriveFont(isDefault ? Font.BOLD : Font.PLAIN));
  }
}
