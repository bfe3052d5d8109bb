// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi;

import com.intellij.pom.java.LanguageLevel;

public interface PsiJavaFile extends PsiFile {
  String getPackageName();
  PsiClass[] getClasses();
  LanguageLevel getLanguageLevel();
}
