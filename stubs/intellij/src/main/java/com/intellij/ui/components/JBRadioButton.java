// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui.components;

import javax.swing.JRadioButton;

public class JBRadioButton extends JRadioButton {
  public JBRadioButton(String text, boolean selected) { super(text, selected); }
}
