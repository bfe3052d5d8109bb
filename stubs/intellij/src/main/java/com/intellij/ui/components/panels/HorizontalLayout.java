// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui.components.panels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/** Lays the visible components out left to right at their preferred widths, vertically centred, with a gap. */
public class HorizontalLayout implements LayoutManager {
  private final int gap;

  public HorizontalLayout(int gap) { this.gap = gap; }

  /**
   * The constraint name is ignored, so all components form one left-to-right run, whereas the
   * platform's layout puts components added under its LEFT, CENTER or RIGHT names into separate
   * groups.
   */
  @Override public void addLayoutComponent(String name, Component comp) {}
  @Override public void removeLayoutComponent(Component comp) {}

  @Override public Dimension preferredLayoutSize(Container parent) { return size(parent, true); }
  @Override public Dimension minimumLayoutSize(Container parent) { return size(parent, false); }

  private Dimension size(Container parent, boolean preferred) {
    int w = 0, h = 0, n = 0;
    for (Component c : parent.getComponents()) {
      if (!c.isVisible()) continue;
      Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
      h = Math.max(h, d.height);
      w += d.width;
      n++;
    }
    if (n > 1) w += gap * (n - 1);
    Insets in = parent.getInsets();
    return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
  }

  @Override public void layoutContainer(Container parent) {
    Insets in = parent.getInsets();
    int height = parent.getHeight() - in.top - in.bottom;
    int x = in.left;
    for (Component c : parent.getComponents()) {
      if (!c.isVisible()) continue;
      Dimension d = c.getPreferredSize();
      int h = Math.min(height, d.height);
      c.setBounds(x, in.top + (height - h) / 2, d.width, h);
      x += d.width + gap;
    }
  }
}
