// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import javax.swing.border.LineBorder;

/** A one-pixel line on the chosen sides only. */
public class SideBorder extends LineBorder {
  public static final int NONE = 0, LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, ALL = 15;
  private final int sides;

  public SideBorder(Color color, int sides) { super(color, 1); this.sides = sides; }

  @Override public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
    g.setColor(getLineColor());
    if ((sides & LEFT) != 0) g.fillRect(x, y, 1, h);
    if ((sides & TOP) != 0) g.fillRect(x, y, w, 1);
    if ((sides & RIGHT) != 0) g.fillRect(x + w - 1, y, 1, h);
    if ((sides & BOTTOM) != 0) g.fillRect(x, y + h - 1, w, 1);
  }

  @Override public Insets getBorderInsets(Component c, Insets i) {
    i.set((sides & TOP) != 0 ? 1 : 0, (sides & LEFT) != 0 ? 1 : 0, (sides & BOTTOM) != 0 ? 1 : 0, (sides & RIGHT) != 0 ? 1 : 0);
    return i;
  }
}
