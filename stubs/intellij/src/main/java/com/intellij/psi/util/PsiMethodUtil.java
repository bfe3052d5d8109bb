// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi.util;

import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;

public class PsiMethodUtil {
  /** public static void main(String[] args) (or String... args). */
  public static boolean isMainMethod(PsiMethod method) {
    if (method == null || !"main".equals(method.getName()) || method.isConstructor()) return false;
    PsiType r = method.getReturnType();
    PsiParameter[] ps = method.getParameterList().getParameters();
    return r != null && r.getCanonicalText().equals("void") && method.hasModifierProperty(PsiModifier.PUBLIC)
      && method.hasModifierProperty(PsiModifier.STATIC) && ps.length == 1
      && (ps[0].getType().getCanonicalText().equals("java.lang.String[]") || ps[0].getType().getCanonicalText().equals("java.lang.String..."));
  }
}
