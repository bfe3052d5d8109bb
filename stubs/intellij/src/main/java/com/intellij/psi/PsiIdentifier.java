// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi;

public interface PsiIdentifier extends PsiElement {
}
