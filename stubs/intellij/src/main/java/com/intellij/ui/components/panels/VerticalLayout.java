// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui.components.panels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import javax.swing.SwingConstants;

/** Stacks the visible components top to bottom with a gap; width: fill (default), or preferred aligned LEFT/CENTER/RIGHT. */
public class VerticalLayout implements LayoutManager {
  private final int gap;
  private final int alignment;

  public VerticalLayout(int gap) { this(gap, -1); }

  public VerticalLayout(int gap, int alignment) { this.gap = gap; this.alignment = alignment; }

  /**
   * The constraint name is ignored, so all components form one top-to-bottom stack, whereas the
   * platform's layout puts components added under its TOP, CENTER or BOTTOM names into separate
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
      w = Math.max(w, d.width);
      h += d.height;
      n++;
    }
    if (n > 1) h += gap * (n - 1);
    Insets in = parent.getInsets();
    return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
  }

  @Override public void layoutContainer(Container parent) {
    Insets in = parent.getInsets();
    int width = parent.getWidth() - in.left - in.right;
    int y = in.top;
    for (Component c : parent.getComponents()) {
      if (!c.isVisible()) continue;
      Dimension d = c.getPreferredSize();
      int w = alignment == -1 ? width : Math.min(width, d.width);
      int x = in.left;
      if (alignment == SwingConstants.CENTER) x += (width - w) / 2;
      else if (alignment == SwingConstants.RIGHT) x += width - w;
      c.setBounds(x, y, w, d.height);
      y += d.height + gap;
    }
  }
}
