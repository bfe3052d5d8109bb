// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiManager;
import standin.intellij.java.JClass;

public class PsiUtil {
  public static String getPackageName(PsiClass aClass) {
    if (aClass == null) return null;
    if (aClass.getContainingFile() instanceof PsiJavaFile f) return f.getPackageName();
    String q = aClass.getQualifiedName();
    return q == null || q.lastIndexOf('.') < 0 ? "" : q.substring(0, q.lastIndexOf('.'));
  }

  public static PsiFile getPsiFile(Project project, VirtualFile file) {
    PsiFile f = PsiManager.getInstance(project).findFile(file);
    if (f == null) throw new IllegalStateException("no PSI for " + file);
    return f;
  }

  /** The outermost class around the element (the element itself when it is a top-level class). */
  public static PsiClass getTopLevelClass(PsiElement element) {
    PsiClass top = null;
    for (PsiElement e = element; e != null && !(e instanceof PsiFile); e = e.getParent()) if (e instanceof PsiClass c) top = c;
    return top;
  }

  public static boolean isLocalOrAnonymousClass(PsiClass aClass) { return aClass instanceof JClass c && c.isLocalOrAnonymous(); }
}
