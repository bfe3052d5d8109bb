// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.diff;

import com.intellij.diff.requests.DiffRequest;
import javax.swing.JComponent;

public interface DiffRequestPanel {
  void setRequest(DiffRequest request);

  JComponent getComponent();

  JComponent getPreferredFocusedComponent();
}
