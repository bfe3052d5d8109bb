// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

public class ModuleManager {
  private final Module module;

  ModuleManager(Project project) { module = new Module(project, project.getName()); }

  public static ModuleManager getInstance(Project project) { return project.getService(ModuleManager.class); }

  public Module[] getModules() { return new Module[]{module}; }
}
