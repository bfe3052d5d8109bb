// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution.ui;

import javax.swing.JComponent;

public interface ExecutionConsole {
  JComponent getComponent();
}
