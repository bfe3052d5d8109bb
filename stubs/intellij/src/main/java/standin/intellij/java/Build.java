// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.expr.ObjectCreationExpr;

final class Build {
  private Build() {}

  /** Attaches the local and anonymous classes found inside a JavaParser node to a PSI node. */
  static void nested(Snap s, PsiNode parent, Node n) {
    for (Node c : n.getChildNodes()) {
      if (c instanceof TypeDeclaration<?> t) new JClass(s, parent, t);
      else if (c instanceof ObjectCreationExpr o && o.getAnonymousClassBody().isPresent()) {
        for (Node a : o.getArguments()) nested(s, parent, a);
        new JClass(s, parent, o);
      } else nested(s, parent, c);
    }
  }
}
