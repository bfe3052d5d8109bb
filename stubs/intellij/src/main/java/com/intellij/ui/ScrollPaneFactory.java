// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui;

import com.intellij.ui.components.JBScrollPane;
import java.awt.Component;
import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public final class ScrollPaneFactory {
  private ScrollPaneFactory() {}

  public static JScrollPane createScrollPane(Component view, boolean withoutBorder) {
    JBScrollPane pane = new JBScrollPane(view);
    if (withoutBorder) { pane.setBorder(BorderFactory.createEmptyBorder()); pane.setViewportBorder(null); }
    return pane;
  }
}
