// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import standin.intellij.java.PerProject;
import standin.intellij.java.ProjectPsi;

public abstract class JavaPsiFacade {
  public static JavaPsiFacade getInstance(Project project) { return PerProject.get(project, JavaPsiFacade.class, Impl::new); }

  public abstract PsiClass findClass(String qualifiedName, GlobalSearchScope scope);

  public abstract PsiPackage findPackage(String qualifiedName);

  private static final class Impl extends JavaPsiFacade {
    private final Project project;
    Impl(Project project) { this.project = project; }
    @Override public PsiClass findClass(String qualifiedName, GlobalSearchScope scope) { return ProjectPsi.of(project).findClass(qualifiedName, scope); }
    @Override public PsiPackage findPackage(String qualifiedName) { return ProjectPsi.of(project).findPackage(qualifiedName); }
  }
}
