// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.util.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.ArrayList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/** A FlowLayout whose preferred size wraps rows to the container width; fillWidth stretches each row to the full width. */
public class WrapLayout extends FlowLayout {
  private boolean fillWidth;

  public WrapLayout(int align, int hgap, int vgap) { super(align, hgap, vgap); }

  public boolean getFillWidth() { return fillWidth; }

  public void setFillWidth(boolean fillWidth) { this.fillWidth = fillWidth; }

  @Override public Dimension preferredLayoutSize(Container target) { return layoutSize(target, true); }

  @Override public Dimension minimumLayoutSize(Container target) {
    Dimension d = layoutSize(target, false);
    d.width -= getHgap() + 1;
    return d;
  }

  private int targetWidth(Container target) {
    Container c = target;
    while (c.getSize().width == 0 && c.getParent() != null) c = c.getParent();
    int w = c.getSize().width;
    return w == 0 ? Integer.MAX_VALUE : w;
  }

  private Dimension layoutSize(Container target, boolean preferred) {
    synchronized (target.getTreeLock()) {
      Insets in = target.getInsets();
      int maxWidth = targetWidth(target) - (in.left + in.right + getHgap() * 2);
      Dimension dim = new Dimension(0, 0);
      int rowWidth = 0, rowHeight = 0;
      for (Component m : target.getComponents()) {
        if (!m.isVisible()) continue;
        Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();
        if (rowWidth + d.width > maxWidth && rowWidth > 0) {
          addRow(dim, rowWidth, rowHeight);
          rowWidth = 0; rowHeight = 0;
        }
        if (rowWidth != 0) rowWidth += getHgap();
        rowWidth += d.width;
        rowHeight = Math.max(rowHeight, d.height);
      }
      addRow(dim, rowWidth, rowHeight);
      dim.width += in.left + in.right + getHgap() * 2;
      dim.height += in.top + in.bottom + getVgap() * 2;
      Container scroll = SwingUtilities.getAncestorOfClass(JScrollPane.class, target);
      if (scroll != null && target.isValid()) dim.width -= getHgap() + 1;
      return dim;
    }
  }

  private void addRow(Dimension dim, int rowWidth, int rowHeight) {
    if (rowWidth == 0 && rowHeight == 0) return;
    dim.width = Math.max(dim.width, rowWidth);
    if (dim.height > 0) dim.height += getVgap();
    dim.height += rowHeight;
  }

  @Override public void layoutContainer(Container target) {
    super.layoutContainer(target);
    if (!fillWidth) return;
    synchronized (target.getTreeLock()) {
      Insets in = target.getInsets();
      int left = in.left + getHgap(), right = target.getWidth() - in.right - getHgap();
      ArrayList<Component> row = new ArrayList<>();
      int rowY = Integer.MIN_VALUE;
      for (Component c : target.getComponents()) {
        if (!c.isVisible()) continue;
        if (c.getY() != rowY && !row.isEmpty()) { stretch(row, left, right); row.clear(); }
        rowY = c.getY();
        row.add(c);
      }
      if (!row.isEmpty()) stretch(row, left, right);
    }
  }

  private void stretch(java.util.List<Component> row, int left, int right) {
    int used = getHgap() * (row.size() - 1);
    for (Component c : row) used += c.getWidth();
    int extra = Math.max(0, right - left - used), x = left;
    for (int i = 0; i < row.size(); i++) {
      Component c = row.get(i);
      int add = extra / row.size() + (i < extra % row.size() ? 1 : 0);
      c.setBounds(x, c.getY(), c.getWidth() + add, c.getHeight());
      x += c.getWidth() + getHgap();
    }
  }
}
