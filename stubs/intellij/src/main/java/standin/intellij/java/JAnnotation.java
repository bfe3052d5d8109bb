// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.github.javaparser.ast.expr.AnnotationExpr;
import com.intellij.psi.PsiAnnotation;

/** An annotation; its qualified name is resolved through the file's imports, else it is the written name. */
public final class JAnnotation extends PsiNode implements PsiAnnotation {
  private final AnnotationExpr a;

  JAnnotation(Snap s, PsiNode parent, AnnotationExpr a) { super(s, parent, s.start(a), s.end(a)); this.a = a; }

  @Override public String getQualifiedName() {
    String r = Resolver.resolve(snap, a.getNameAsString(), a);
    return r != null ? r : a.getNameAsString();
  }

  @Override public String toString() { return "PsiAnnotation:" + getText(); }
}
