// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi;

public interface PsiModifierList extends PsiElement {
  boolean hasModifierProperty(String name);
  boolean hasExplicitModifier(String name);
}
