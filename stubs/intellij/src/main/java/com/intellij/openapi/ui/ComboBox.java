// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
  public ComboBox() {}

  public ComboBox(E[] items) { super(items); }

  public ComboBox(ComboBoxModel<E> model) { super(model); }
}
