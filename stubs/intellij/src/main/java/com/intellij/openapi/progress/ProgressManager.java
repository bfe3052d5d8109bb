// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import standin.intellij.host.Indicator;

public class ProgressManager {
  private static final ProgressManager INSTANCE = new ProgressManager();
  private static final ThreadLocal<ProgressIndicator> CURRENT = new ThreadLocal<>();

  public static ProgressManager getInstance() { return INSTANCE; }

  public static void checkCanceled() {
    ProgressIndicator i = CURRENT.get();
    if (i != null) i.checkCanceled();
  }

  public ProgressIndicator getProgressIndicator() { return CURRENT.get(); }

  public void run(Task task) {
    Indicator indicator = new Indicator(task.getTitle());
    if (task instanceof Task.Backgroundable) {
      ApplicationManager.getApplication().executeOnPooledThread(() -> {
        Throwable error = runUnder(task, indicator);
        ApplicationManager.getApplication().invokeLater(() -> finish(task, indicator, error));
      });
    } else {
      finish(task, indicator, runUnder(task, indicator));
    }
  }

  /**
   * This stub runs the process on the calling thread with no dialog and ignores canBeCanceled,
   * whereas IntelliJ shows a modal progress dialog and runs the process on a background thread.
   */
  public boolean runProcessWithProgressSynchronously(Runnable process, String title, boolean canBeCanceled, Project project) {
    Indicator indicator = new Indicator(title);
    ProgressIndicator old = CURRENT.get();
    CURRENT.set(indicator);
    try {
      process.run();
      return true;
    } catch (ProcessCanceledException e) {
      return false;
    } finally {
      indicator.stop();
      CURRENT.set(old);
    }
  }

  private static Throwable runUnder(Task task, Indicator indicator) {
    ProgressIndicator old = CURRENT.get();
    CURRENT.set(indicator);
    try {
      task.run(indicator);
      return null;
    } catch (Throwable t) {
      return t;
    } finally {
      indicator.stop();
      CURRENT.set(old);
    }
  }

  private static void finish(Task task, ProgressIndicator indicator, Throwable error) {
    try {
      if (error instanceof ProcessCanceledException || error == null && indicator.isCanceled()) task.onCancel();
      else if (error != null) task.onThrowable(error);
      else task.onSuccess();
    } finally {
      task.onFinished();
    }
  }
}
