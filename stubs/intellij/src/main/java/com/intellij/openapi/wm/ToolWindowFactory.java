// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

public interface ToolWindowFactory {
  void createToolWindowContent(Project project, ToolWindow toolWindow);

  default void init(ToolWindow toolWindow) {}

  default boolean shouldBeAvailable(Project project) { return true; }
}
