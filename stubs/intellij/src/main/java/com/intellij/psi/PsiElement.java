// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

public interface PsiElement {
  Project getProject();
  PsiElement getParent();
  PsiElement[] getChildren();
  PsiFile getContainingFile();
  TextRange getTextRange();
  int getTextOffset();
  String getText();
  boolean isValid();
  boolean isPhysical();
}
