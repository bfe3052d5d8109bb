// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui.components.panels;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** A panel holding one content component that can be replaced. */
public class Wrapper extends JPanel {
  public Wrapper() { super(new BorderLayout()); }

  public void setContent(JComponent content) {
    removeAll();
    if (content != null) add(content, BorderLayout.CENTER);
    revalidate();
    repaint();
  }
}
