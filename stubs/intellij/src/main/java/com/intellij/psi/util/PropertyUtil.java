// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi.util;

import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import standin.intellij.java.Props;

public class PropertyUtil {
  public static boolean isSimpleGetter(PsiMethod method, boolean acceptStatic) {
    return method != null && (acceptStatic || !method.hasModifierProperty(PsiModifier.STATIC)) && Props.isSimpleGetter(method);
  }

  public static boolean isSimpleSetter(PsiMethod method, boolean acceptStatic) {
    return method != null && (acceptStatic || !method.hasModifierProperty(PsiModifier.STATIC)) && Props.isSimpleSetter(method);
  }
}
