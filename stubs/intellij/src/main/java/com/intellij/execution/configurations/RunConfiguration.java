// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution.configurations;

import com.intellij.execution.BeforeRunTask;
import com.intellij.openapi.project.Project;
import java.util.List;

public interface RunConfiguration extends RunProfile {
  Project getProject();

  /** The tasks run before launching (the stand-in runs none). */
  default void setBeforeRunTasks(List<BeforeRunTask<?>> tasks) {}
}
