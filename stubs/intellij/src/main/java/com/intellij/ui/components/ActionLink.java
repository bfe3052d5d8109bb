// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui.components;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import com.intellij.ui.JBColor;

/** A button drawn as a hyperlink: link colour, no border or background, underlined while hovered. */
public class ActionLink extends JButton {
  private boolean hovered;

  public ActionLink(String text, ActionListener listener) {
    super(text);
    if (listener != null) addActionListener(listener);
    setBorderPainted(false);
    setContentAreaFilled(false);
    setFocusPainted(false);
    setOpaque(false);
    setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
    setForeground(JBColor.namedColor("Link.activeForeground"));
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    setHorizontalAlignment(LEFT);
    addMouseListener(new MouseAdapter() {
      @Override public void mouseEntered(MouseEvent e) { hovered = true; repaint(); }
      @Override public void mouseExited(MouseEvent e) { hovered = false; repaint(); }
    });
  }

  @Override protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (hovered && isEnabled() && getText() != null && !getText().isEmpty()) {
      var fm = g.getFontMetrics(getFont());
      int textW = fm.stringWidth(getText());
      int iconW = getIcon() == null ? 0 : getIcon().getIconWidth() + getIconTextGap();
      int x = getInsets().left + (getHorizontalTextPosition() == LEFT ? 0 : iconW);
      int y = (getHeight() + fm.getAscent() - fm.getDescent()) / 2 + 1;
      Color c = getForeground();
      g.setColor(c);
      g.drawLine(x, y, x + textW, y);
    }
  }
}
