// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.diff;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import java.awt.Window;
import standin.intellij.java.DiffPanel;

public abstract class DiffManager {
  private static final DiffManager INSTANCE = new DiffManager() {};

  public static DiffManager getInstance() { return INSTANCE; }

  /** A panel showing a request's two texts side by side in editors (the right one editable when its content is); released with parent. */
  public DiffRequestPanel createRequestPanel(Project project, Disposable parent, Window window) {
    DiffPanel p = new DiffPanel(project);
    if (parent != null) Disposer.register(parent, p);
    return p;
  }
}
