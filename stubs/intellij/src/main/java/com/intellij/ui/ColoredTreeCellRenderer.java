// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

/** A tree cell renderer painting an icon and text fragments appended by {@link #customizeCellRenderer}. */
public abstract class ColoredTreeCellRenderer extends JComponent implements TreeCellRenderer {
  private final StringBuilder text = new StringBuilder();
  private Icon icon;
  private boolean selected;
  private static final int GAP = 4;

  protected ColoredTreeCellRenderer() { setOpaque(false); }

  public abstract void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus);

  @Override public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    text.setLength(0);
    icon = null;
    this.selected = selected;
    setFont(tree.getFont());
    setForeground(selected ? UIManager.getColor("Tree.selectionForeground") : tree.getForeground());
    customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
    return this;
  }

  /**
   * All fragments are joined into one string drawn in a single font and colour, whereas the
   * platform keeps each fragment apart and also offers overloads of append that take text
   * attributes.
   */
  public void append(String fragment) { text.append(fragment); }

  public void setIcon(Icon icon) { this.icon = icon; }


  @Override public Dimension getPreferredSize() {
    FontMetrics fm = getFontMetrics(getFont());
    int iw = icon == null ? 0 : icon.getIconWidth() + GAP;
    int ih = icon == null ? 0 : icon.getIconHeight();
    return new Dimension(iw + fm.stringWidth(text.toString()) + 2 * GAP, Math.max(ih, fm.getHeight()) + 2);
  }

  @Override protected void paintComponent(Graphics g0) {
    Graphics2D g = (Graphics2D) g0;
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    if (selected) {
      Color bg = UIManager.getColor("Tree.selectionBackground");
      if (bg != null) { g.setColor(bg); g.fillRect(0, 0, getWidth(), getHeight()); }
    }
    int x = 0;
    if (icon != null) { icon.paintIcon(this, g, x, (getHeight() - icon.getIconHeight()) / 2); x += icon.getIconWidth() + GAP; }
    g.setFont(getFont());
    g.setColor(getForeground());
    FontMetrics fm = g.getFontMetrics();
    g.drawString(text.toString(), x, (getHeight() - fm.getHeight()) / 2 + fm.getAscent());
  }
}
