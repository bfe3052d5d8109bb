// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.util.ui.tree;

import javax.swing.JTree;

public final class TreeUtil {
  private TreeUtil() {}

  /** Expands every node, including nodes revealed by earlier expansions. */
  public static void expandAll(JTree tree) {
    for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
  }
}
