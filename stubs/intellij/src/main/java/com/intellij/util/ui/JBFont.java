// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.util.ui;

import java.awt.Font;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class JBFont extends FontUIResource {
  private JBFont(Font font) { super(font); }

  /** The look and feel's label font. */
  public static JBFont label() {
    Font f = UIManager.getFont("Label.font");
    return new JBFont(f != null ? f : new Font(Font.DIALOG, Font.PLAIN, 13));
  }
}
