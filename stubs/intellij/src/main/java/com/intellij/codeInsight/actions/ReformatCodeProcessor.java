// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import java.util.concurrent.FutureTask;
import standin.intellij.java.Formatter;

/** Reformats a whole Java file in place (the range and changed-text-only options are not applied). */
public class ReformatCodeProcessor {
  public ReformatCodeProcessor(Project project, PsiFile file, TextRange range, boolean processChangedTextOnly) {}

  public FutureTask<Boolean> prepareTask(PsiFile file, boolean processChangedTextOnly) {
    return new FutureTask<>(() -> Formatter.reformat(file));
  }
}
