// Stand-in internals (not platform API): a progress indicator that records text and fraction and supports cancel.
package standin.intellij.host;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;

public final class Indicator implements ProgressIndicator {
  private final String title;
  private volatile String text, text2;
  private volatile double fraction;
  /**
   * running starts true, so the indicator counts as running from construction. The platform's base
   * indicator counts as running only after start() and until stop().
   */
  private volatile boolean indeterminate = true, canceled, running = true;

  public Indicator(String title) { this.title = title; }

  @Override public void setText(String text) { this.text = text; }
  @Override public String getText() { return text; }
  @Override public void setText2(String text) { this.text2 = text; }
  @Override public String getText2() { return text2; }
  @Override public void setFraction(double fraction) { this.fraction = fraction; }
  @Override public double getFraction() { return fraction; }
  @Override public void setIndeterminate(boolean indeterminate) { this.indeterminate = indeterminate; }
  @Override public boolean isIndeterminate() { return indeterminate; }
  @Override public void cancel() { canceled = true; }
  @Override public boolean isCanceled() { return canceled; }
  @Override public void checkCanceled() { if (canceled) throw new ProcessCanceledException(); }
  @Override public boolean isRunning() { return running; }

  public void stop() { running = false; }

  @Override public String toString() { return title + ": " + (text != null ? text : "") + (indeterminate ? "" : " " + Math.round(fraction * 100) + "%"); }
}
