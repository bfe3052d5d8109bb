// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;

public class ActionUtil {
  public static boolean isDumbMode(Project project) { return project != null && DumbService.getInstance(project).isDumb(); }
}
