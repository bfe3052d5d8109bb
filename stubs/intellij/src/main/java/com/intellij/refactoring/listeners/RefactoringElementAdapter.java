// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.refactoring.listeners;

import com.intellij.psi.PsiElement;

public abstract class RefactoringElementAdapter implements RefactoringElementListener {
  @Override public final void elementMoved(PsiElement newElement) { elementRenamedOrMoved(newElement); }

  @Override public final void elementRenamed(PsiElement newElement) { elementRenamedOrMoved(newElement); }

  protected abstract void elementRenamedOrMoved(PsiElement newElement);

  /** Called when the rename or move is undone. */
  public abstract void undoElementMovedOrRenamed(PsiElement newElement, String oldQualifiedName);
}
