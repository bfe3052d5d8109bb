// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi.impl.source;

import com.intellij.psi.PsiClass;
import standin.intellij.java.PsiNode;
import standin.intellij.java.Snap;

/** A class parsed from Java source (the stand-in's implementation is standin.intellij.java.JClass). */
public abstract class PsiClassImpl extends PsiNode implements PsiClass {
  protected PsiClassImpl(Snap snap, PsiNode parent, int start, int end) { super(snap, parent, start, end); }
}
