// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import standin.intellij.java.JavaPsi;
import standin.intellij.java.PerProject;

public abstract class DaemonCodeAnalyzer {
  public static DaemonCodeAnalyzer getInstance(Project project) {
    return PerProject.get(project, DaemonCodeAnalyzer.class, p -> new DaemonCodeAnalyzer() {
      @Override public void restart(PsiFile file) { JavaPsi.restarted(p, file); }
    });
  }

  /** Asks the editors to compute the file's markers again. */
  public abstract void restart(PsiFile file);
}
