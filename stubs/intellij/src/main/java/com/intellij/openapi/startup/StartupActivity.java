// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

public interface StartupActivity {
  void runActivity(Project project);
}
