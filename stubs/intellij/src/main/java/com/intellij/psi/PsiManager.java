// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import standin.intellij.java.PerProject;
import standin.intellij.java.ProjectPsi;

public abstract class PsiManager {
  public static PsiManager getInstance(Project project) { return PerProject.get(project, PsiManager.class, Impl::new); }

  public abstract PsiFile findFile(VirtualFile file);

  public abstract PsiDirectory findDirectory(VirtualFile file);

  private static final class Impl extends PsiManager {
    private final Project project;
    Impl(Project project) { this.project = project; }
    @Override public PsiFile findFile(VirtualFile file) { return ProjectPsi.of(project).file(file); }
    @Override public PsiDirectory findDirectory(VirtualFile file) { return ProjectPsi.of(project).directory(file); }
  }
}
