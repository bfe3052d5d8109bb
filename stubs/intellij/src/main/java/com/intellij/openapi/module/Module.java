// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

/** The project's only module: named after the project folder, rooted at it. */
public class Module {
  private final Project project;
  private final String name;

  Module(Project project, String name) { this.project = project; this.name = name; }

  public String getName() { return name; }

  public Project getProject() { return project; }

  public boolean isDisposed() { return project.isDisposed(); }

  @Override public String toString() { return "Module(" + name + ")"; }
}
