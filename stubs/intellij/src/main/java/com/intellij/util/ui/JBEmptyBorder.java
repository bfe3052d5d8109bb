// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.util.ui;

import javax.swing.border.EmptyBorder;

public class JBEmptyBorder extends EmptyBorder {
  public JBEmptyBorder(int top, int left, int bottom, int right) { super(top, left, bottom, right); }
}
