// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui.components;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class JBList<E> extends JList<E> {
  public JBList() { super(new DefaultListModel<>()); }
}
