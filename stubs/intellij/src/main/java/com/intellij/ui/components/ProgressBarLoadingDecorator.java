// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.LoadingDecorator;
import java.awt.Dimension;
import javax.swing.JComponent;
import javax.swing.JProgressBar;

/** A loading decorator showing a thin indeterminate progress bar above (on top) or below the content. */
public class ProgressBarLoadingDecorator extends LoadingDecorator {
  public ProgressBarLoadingDecorator(JComponent content, Disposable parent, int startDelayMs) { super(content, parent, startDelayMs); }

  protected boolean isOnTop() { return true; }

  @Override protected JComponent createLoadingIndicator() {
    JProgressBar bar = new JProgressBar();
    bar.setIndeterminate(true);
    bar.setPreferredSize(new Dimension(10, 4));
    return bar;
  }

  @Override protected String indicatorPosition() { return isOnTop() ? java.awt.BorderLayout.NORTH : java.awt.BorderLayout.SOUTH; }
}
