// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi.search;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

/** Which parts of a project a search covers: main sources, test sources, libraries (jars of lib/ and the JDK). */
public class GlobalSearchScope extends SearchScope {
  private final Project project;
  private final boolean main, tests, libraries;

  private GlobalSearchScope(Project project, boolean main, boolean tests, boolean libraries) {
    this.project = project; this.main = main; this.tests = tests; this.libraries = libraries;
  }

  public static GlobalSearchScope allScope(Project project) { return new GlobalSearchScope(project, true, true, true); }
  public static GlobalSearchScope everythingScope(Project project) { return allScope(project); }
  public static GlobalSearchScope projectScope(Project project) { return new GlobalSearchScope(project, true, true, false); }
  public static GlobalSearchScope moduleScope(Module module) { return new GlobalSearchScope(module.getProject(), true, true, false); }
  public static GlobalSearchScope moduleWithDependenciesAndLibrariesScope(Module module) { return allScope(module.getProject()); }

  public Project getProject() { return project; }
  public boolean isSearchInLibraries() { return libraries; }
  public boolean includesMain() { return main; }
  public boolean includesTests() { return tests; }
}
