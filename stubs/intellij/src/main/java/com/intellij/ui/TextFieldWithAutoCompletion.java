// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui;

import javax.swing.JPanel;

/** Only checked with 'is' by the plugin; never created by it. */
public class TextFieldWithAutoCompletion<T> extends JPanel {
  protected TextFieldWithAutoCompletion() {}
}
