// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ide.ui.laf.darcula.ui;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class DarculaTabbedPaneUI extends BasicTabbedPaneUI {
  public DarculaTabbedPaneUI() {}

  public static ComponentUI createUI(JComponent c) { return new DarculaTabbedPaneUI(); }
}
