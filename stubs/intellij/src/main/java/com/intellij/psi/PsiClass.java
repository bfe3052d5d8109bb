// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi;

public interface PsiClass extends PsiElement {
  String getName();
  String getQualifiedName();
  PsiMethod[] getMethods();
  PsiMethod[] getConstructors();
  PsiClass getContainingClass();
  PsiModifierList getModifierList();
  boolean hasModifierProperty(String name);
  PsiAnnotation[] getAnnotations();
  boolean isInterface();
  boolean isInheritor(PsiClass baseClass, boolean checkDeep);
  PsiIdentifier getNameIdentifier();
}
