// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiDirectory extends PsiElement {
  VirtualFile getVirtualFile();
  String getName();
}
