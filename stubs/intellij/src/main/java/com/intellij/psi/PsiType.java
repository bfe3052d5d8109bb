// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi;

public abstract class PsiType {
  public abstract String getCanonicalText();
  public abstract String getPresentableText();
  @Override public String toString() { return "PsiType:" + getPresentableText(); }
}
