// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui;

import javax.swing.JPanel;

public class TransparentPanel extends JPanel {
  public TransparentPanel() { setOpaque(false); }
}
