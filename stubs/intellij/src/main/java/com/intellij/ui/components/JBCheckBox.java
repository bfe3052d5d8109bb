// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui.components;

import javax.swing.JCheckBox;

public class JBCheckBox extends JCheckBox {
  public JBCheckBox(String text) { super(text); }
}
