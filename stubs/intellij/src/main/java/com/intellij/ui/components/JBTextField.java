// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import javax.swing.JTextField;
import javax.swing.UIManager;

/** A text field that shows its empty text (placeholder) while it is empty and not focused. */
public class JBTextField extends JTextField {
  private final StatusText emptyText = new StatusText(this);

  public JBTextField() {}

  public StatusText getEmptyText() { return emptyText; }

  @Override protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    String hint = emptyText.getText();
    if (hint == null || hint.isEmpty() || !getText().isEmpty() || isFocusOwner()) return;
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      java.awt.Color c = UIManager.getColor("TextField.inactiveForeground");
      g2.setColor(c != null ? c : java.awt.Color.GRAY);
      g2.setFont(getFont());
      Insets in = getInsets();
      var fm = g2.getFontMetrics();
      g2.drawString(hint, in.left, in.top + (getHeight() - in.top - in.bottom - fm.getHeight()) / 2 + fm.getAscent());
    } finally { g2.dispose(); }
  }
}
