// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/** Components one under another from the top, each as wide as the container, vGap apart (hGap on the sides). */
public class VerticalFlowLayout extends FlowLayout {
  public VerticalFlowLayout() { this(5, 5); }

  public VerticalFlowLayout(int hGap, int vGap) { super(FlowLayout.LEFT, hGap, vGap); }

  @Override public Dimension preferredLayoutSize(Container target) { return size(target, true); }
  @Override public Dimension minimumLayoutSize(Container target) { return size(target, false); }

  private Dimension size(Container target, boolean preferred) {
    synchronized (target.getTreeLock()) {
      int w = 0, h = 0, n = 0;
      for (Component c : target.getComponents()) {
        if (!c.isVisible()) continue;
        Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
        w = Math.max(w, d.width);
        h += d.height;
        n++;
      }
      Insets in = target.getInsets();
      return new Dimension(w + in.left + in.right + 2 * getHgap(), h + Math.max(0, n - 1) * getVgap() + 2 * getVgap() + in.top + in.bottom);
    }
  }

  @Override public void layoutContainer(Container target) {
    synchronized (target.getTreeLock()) {
      Insets in = target.getInsets();
      int x = in.left + getHgap(), y = in.top + getVgap();
      int width = target.getWidth() - in.left - in.right - 2 * getHgap();
      for (Component c : target.getComponents()) {
        if (!c.isVisible()) continue;
        Dimension d = c.getPreferredSize();
        c.setBounds(x, y, width, d.height);
        y += d.height + getVgap();
      }
    }
  }
}
