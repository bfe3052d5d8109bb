// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui.components;

import javax.swing.JPanel;

public class JBPanel<T> extends JPanel {
  public JBPanel() {}
}
