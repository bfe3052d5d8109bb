// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;

public class ProjectRootManager {
  private final Project project;

  ProjectRootManager(Project project) { this.project = project; }

  public static ProjectRootManager getInstance(Project project) { return project.getService(ProjectRootManager.class); }

  public ProjectFileIndex getFileIndex() { return ProjectFileIndex.getInstance(project); }
}
