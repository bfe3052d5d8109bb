// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi;

import com.intellij.psi.search.GlobalSearchScope;

public interface PsiPackage extends PsiElement {
  String getQualifiedName();
  PsiPackage[] getSubPackages(GlobalSearchScope scope);
}
