// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.github.javaparser.ast.Node;

/** Any other declaration of a class body (field, initializer, enum constant): holds the classes declared inside it. */
public final class JElem extends PsiNode {
  JElem(Snap s, PsiNode parent, Node n) { super(s, parent, s.start(n), s.end(n)); }
}
