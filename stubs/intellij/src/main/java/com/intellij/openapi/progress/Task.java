// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
  private final Project project;
  private final String title;
  private final boolean canBeCancelled;

  protected Task(Project project, String title, boolean canBeCancelled) {
    this.project = project; this.title = title; this.canBeCancelled = canBeCancelled;
  }

  public abstract void run(ProgressIndicator indicator);

  public void onSuccess() {}
  public void onCancel() {}
  public void onThrowable(Throwable error) { System.err.println("[progress] " + title + " failed"); error.printStackTrace(); }
  public void onFinished() {}

  public final Project getProject() { return project; }
  public final String getTitle() { return title; }
  public final boolean isCancellable() { return canBeCancelled; }

  public final void queue() { ProgressManager.getInstance().run(this); }

  /** Runs in place on the calling thread. */
  public abstract static class Modal extends Task {
    public Modal(Project project, String title, boolean canBeCancelled) { super(project, title, canBeCancelled); }
  }

  /** Runs on a pooled thread; the callbacks run on the EDT. */
  public abstract static class Backgroundable extends Task {
    public Backgroundable(Project project, String title) { super(project, title, true); }
    public Backgroundable(Project project, String title, boolean canBeCancelled) { super(project, title, canBeCancelled); }
  }
}
