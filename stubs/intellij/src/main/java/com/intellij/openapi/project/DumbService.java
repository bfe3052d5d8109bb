// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;

/** There is no indexing here, so the project is always smart. */
public class DumbService {
  private final Project project;

  DumbService(Project project) { this.project = project; }

  public static DumbService getInstance(Project project) { return project.getService(DumbService.class); }

  public boolean isDumb() { return false; }

  public void runWhenSmart(Runnable runnable) { runnable.run(); }

  public void smartInvokeLater(Runnable runnable) {
    ApplicationManager.getApplication().invokeLater(() -> { if (!project.isDisposed()) runnable.run(); });
  }
}
