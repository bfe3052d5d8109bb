// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.github.javaparser.ast.Node;
import com.intellij.psi.PsiIdentifier;

/** The name token of a class, method or parameter. */
public final class JIdentifier extends PsiNode implements PsiIdentifier {
  JIdentifier(Snap s, PsiNode parent, Node name) { super(s, parent, s.start(name), s.end(name)); }

  @Override public String toString() { return "PsiIdentifier:" + getText(); }
}
