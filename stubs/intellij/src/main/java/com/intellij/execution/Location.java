// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public abstract class Location<E extends PsiElement> {
  public abstract E getPsiElement();

  public abstract Project getProject();
}
