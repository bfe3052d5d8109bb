// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi;

public abstract class PsiClassType extends PsiType {
  public abstract PsiClass resolve();
}
