// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;
import com.intellij.util.ThrowableRunnable;

/** Write commands run in place, on the calling thread. */
public abstract class WriteCommandAction {
  public interface Builder {
    <E extends Throwable> void run(ThrowableRunnable<E> action) throws E;
  }

  public static void runWriteCommandAction(Project project, Runnable runnable) { runnable.run(); }

  public static Builder writeCommandAction(Project project) {
    return new Builder() {
      @Override public <E extends Throwable> void run(ThrowableRunnable<E> action) throws E { action.run(); }
    };
  }
}
