// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi;

public interface PsiMethod extends PsiElement {
  String getName();
  PsiParameterList getParameterList();
  PsiType getReturnType();
  PsiTypeElement getReturnTypeElement();
  PsiModifierList getModifierList();
  boolean hasModifierProperty(String name);
  PsiAnnotation[] getAnnotations();
  PsiCodeBlock getBody();
  boolean isConstructor();
  PsiClass getContainingClass();
  PsiIdentifier getNameIdentifier();
}
