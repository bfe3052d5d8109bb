// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui.components;

import java.awt.Component;
import javax.swing.JScrollPane;

public class JBScrollPane extends JScrollPane {
  public JBScrollPane(Component view) {
    super(view);
    getVerticalScrollBar().setUnitIncrement(16);
    getHorizontalScrollBar().setUnitIncrement(16);
  }
}
