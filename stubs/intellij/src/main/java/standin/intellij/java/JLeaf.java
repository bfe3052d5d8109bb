// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

/** A token: a modifier keyword, or (not attached to its parent's children) the token findElementAt returns. */
public final class JLeaf extends PsiNode {
  JLeaf(Snap s, PsiNode parent, int start, int end, boolean attach) { super(s, parent, start, end, attach); }

  @Override protected String localKey() { return "T" + (start - (parent != null ? parent.start : 0)); }

  @Override public String toString() { return "PsiJavaToken:" + getText(); }
}
