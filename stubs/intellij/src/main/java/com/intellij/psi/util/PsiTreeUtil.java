// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class PsiTreeUtil {
  public static <T extends PsiElement> T getChildOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement c : element.getChildren()) if (aClass.isInstance(c)) return aClass.cast(c);
    return null;
  }

  /** The nearest strict ancestor of that type, not looking above the file. */
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass) {
    if (element == null || element instanceof PsiFile) return null;
    PsiElement e = element.getParent();
    while (e != null && !aClass.isInstance(e)) {
      if (e instanceof PsiFile) return null;
      e = e.getParent();
    }
    return aClass.cast(e);
  }
}
