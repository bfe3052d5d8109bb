// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.github.javaparser.ast.body.Parameter;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;

/** A method parameter. */
public final class JParam extends PsiNode implements PsiParameter {
  private final Parameter p;
  private final JTypeElement type;

  JParam(Snap s, JParamList list, Parameter p) {
    super(s, list, s.start(p), s.end(p));
    this.p = p;
    new JModifierList(s, this, p.getModifiers(), p.getAnnotations());
    type = new JTypeElement(s, this, p.getType(), p.isVarArgs());
    new JIdentifier(s, this, p.getName());
  }

  String typeText() { return p.getType().asString() + (p.isVarArgs() ? "..." : ""); }

  @Override public String getName() { return p.getNameAsString(); }
  @Override public PsiType getType() { return type.getType(); }
  @Override public String toString() { return "PsiParameter:" + getName(); }
}
