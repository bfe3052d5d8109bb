// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi;

import java.io.File;
import standin.intellij.java.JPackage;
import standin.intellij.java.Roots;

/**
 * Unlike IntelliJ, this ignores source-root package prefixes.
 */
public abstract class JavaDirectoryService {
  private static final JavaDirectoryService INSTANCE = new JavaDirectoryService() {
    @Override public PsiPackage getPackage(PsiDirectory d) {
      String path = d.getVirtualFile().getPath();
      File root = Roots.rootOf(d.getProject(), path);
      if (root == null) return null;
      String rel = path.substring(Math.min(path.length(), Roots.path(root).length() + 1));
      return new JPackage(d.getProject(), rel.replace('/', '.'));
    }
  };

  public static JavaDirectoryService getInstance() { return INSTANCE; }

  public abstract PsiPackage getPackage(PsiDirectory directory);
}
