// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui.treeStructure;

import java.awt.Graphics;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import standin.intellij.ui.SpinnerIcon;

/** A JTree that can show a busy spinner in its top-right corner. */
public class Tree extends JTree {
  private final SpinnerIcon busyIcon = new SpinnerIcon(16);
  private boolean paintBusy;
  private Timer busyTimer;

  public Tree() { super(new DefaultTreeModel(new DefaultMutableTreeNode())); }

  public void setPaintBusy(boolean busy) {
    if (paintBusy == busy) return;
    paintBusy = busy;
    if (busy) { busyTimer = new Timer(100, e -> repaint(getVisibleRect())); busyTimer.start(); }
    else if (busyTimer != null) { busyTimer.stop(); busyTimer = null; }
    repaint();
  }

  @Override protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (paintBusy) {
      java.awt.Rectangle r = getVisibleRect();
      busyIcon.paintIcon(this, g, r.x + r.width - busyIcon.getIconWidth() - 4, r.y + 4);
    }
  }
}
