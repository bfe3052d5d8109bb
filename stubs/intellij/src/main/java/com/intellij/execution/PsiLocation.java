// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class PsiLocation<E extends PsiElement> extends Location<E> {
  private final E element;

  public PsiLocation(E psiElement) { this.element = psiElement; }

  @Override public E getPsiElement() { return element; }
  @Override public Project getProject() { return element.getProject(); }
}
