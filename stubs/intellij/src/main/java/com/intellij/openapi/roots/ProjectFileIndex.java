// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import java.io.File;
import standin.intellij.host.Layout;

/** Answers from the project's layout on disk, queried afresh each time. */
public class ProjectFileIndex {
  private final Project project;

  ProjectFileIndex(Project project) { this.project = project; }

  public static ProjectFileIndex getInstance(Project project) { return project.getService(ProjectFileIndex.class); }

  private Module module() { return ModuleManager.getInstance(project).getModules()[0]; }

  public Module getModuleForFile(VirtualFile file) { return isInProject(file) ? module() : null; }

  public boolean isExcluded(VirtualFile file) {
    for (File d : Layout.excluded(module())) if (Layout.under(file.getPath(), d)) return true;
    return false;
  }

  public boolean isInProject(VirtualFile file) { return Layout.under(file.getPath(), Layout.base(module())) && !isExcluded(file); }

  public boolean isInSourceContent(VirtualFile file) { return in(file, true, true); }

  public boolean isInTestSourceContent(VirtualFile file) { return in(file, false, true); }

  /** Library sources are not part of the model (lib/ holds class jars only). */
  public boolean isInLibrarySource(VirtualFile file) { return false; }

  private boolean in(VirtualFile file, boolean main, boolean test) {
    for (File r : Layout.roots(module(), main, test)) if (Layout.under(file.getPath(), r)) return true;
    return false;
  }
}
