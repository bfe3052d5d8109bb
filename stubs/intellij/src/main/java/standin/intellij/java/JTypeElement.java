// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.github.javaparser.ast.type.Type;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;

/** A written type (return type, parameter type); its PsiType is resolved on first use. */
public final class JTypeElement extends PsiNode implements PsiTypeElement {
  private final Type t;
  private final boolean varargs;
  private PsiType type;

  JTypeElement(Snap s, PsiNode parent, Type t, boolean varargs) {
    super(s, parent, s.start(t), s.end(t) + (varargs ? 3 : 0));
    this.t = t; this.varargs = varargs;
  }

  @Override public synchronized PsiType getType() {
    if (type == null) type = Types.of(snap, t, varargs);
    return type;
  }

  @Override public String toString() { return "PsiTypeElement:" + getText(); }
}
