// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi.search;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;

public interface TodoItem {
  PsiFile getFile();
  TextRange getTextRange();
}
