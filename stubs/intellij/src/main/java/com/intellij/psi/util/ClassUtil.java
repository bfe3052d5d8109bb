// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi.util;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import standin.intellij.java.Types;

public class ClassUtil {
  /** The JVM method descriptor, e.g. "(ILjava/lang/String;)V". */
  public static String getAsmMethodSignature(PsiMethod method) {
    StringBuilder b = new StringBuilder("(");
    for (PsiParameter p : method.getParameterList().getParameters()) b.append(Types.descriptor(p.getType()));
    return b.append(')').append(method.getReturnType() == null ? "V" : Types.descriptor(method.getReturnType())).toString();
  }

  /** The binary name, e.g. "a.b.Outer$Inner"; null for local and anonymous classes. */
  public static String getJVMClassName(PsiClass aClass) {
    PsiClass outer = aClass.getContainingClass();
    if (outer == null) return aClass.getQualifiedName();
    String o = getJVMClassName(outer);
    return o == null || aClass.getName() == null ? null : o + "$" + aClass.getName();
  }
}
