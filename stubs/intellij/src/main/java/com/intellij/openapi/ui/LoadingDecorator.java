// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import standin.intellij.ui.SpinnerIcon;

/** Wraps a component; while loading (after the start delay) an indicator is shown next to it. */
public class LoadingDecorator {
  private final JPanel panel = new JPanel(new BorderLayout());
  private final Timer startTimer;
  private final Timer repaintTimer;
  private JComponent indicator;
  private boolean loading;

  public LoadingDecorator(JComponent content, Disposable parent, int startDelayMs) {
    panel.setOpaque(false);
    panel.add(content, BorderLayout.CENTER);
    startTimer = new Timer(Math.max(1, startDelayMs), e -> showIndicator(true));
    startTimer.setRepeats(false);
    repaintTimer = new Timer(100, e -> { if (indicator != null) indicator.repaint(); });
    Disposer.register(parent, this::stopLoading);
  }

  protected JComponent createLoadingIndicator() {
    return new JLabel("Loading...", new SpinnerIcon(16), JLabel.CENTER);
  }

  protected String indicatorPosition() { return BorderLayout.NORTH; }

  public JComponent getComponent() { return panel; }

  public boolean isLoading() { return loading; }

  /**
   * takeSnapshot is ignored in this stub. The IntelliJ LoadingDecorator uses it to paint a frozen
   * image of the content under its loading layer, while this stub only adds an indicator beside
   * the content.
   */
  public void startLoading(boolean takeSnapshot) {
    if (loading) return;
    loading = true;
    startTimer.restart();
  }

  public void stopLoading() {
    loading = false;
    startTimer.stop();
    showIndicator(false);
  }

  private void showIndicator(boolean show) {
    if (show && loading && indicator == null) {
      indicator = createLoadingIndicator();
      panel.add(indicator, indicatorPosition());
      repaintTimer.start();
    } else if (!show && indicator != null) {
      panel.remove(indicator);
      indicator = null;
      repaintTimer.stop();
    } else return;
    panel.revalidate();
    panel.repaint();
  }
}
