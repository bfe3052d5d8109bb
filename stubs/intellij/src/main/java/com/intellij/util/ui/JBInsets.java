// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.util.ui;

import java.awt.Insets;

public class JBInsets extends Insets {
  public JBInsets(int top, int left, int bottom, int right) { super(top, left, bottom, right); }
}
