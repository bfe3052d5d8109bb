// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.CallableDeclaration;
import com.github.javaparser.ast.body.CompactConstructorDeclaration;
import com.github.javaparser.ast.body.ConstructorDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.expr.SimpleName;
import com.github.javaparser.ast.stmt.BlockStmt;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiCodeBlock;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;
import java.util.List;

/** A method or constructor declared in source. */
public final class JMethod extends PsiNode implements PsiMethod {
  final BodyDeclaration<?> decl;
  private final JModifierList mods;
  private JTypeElement ret;
  private final JIdentifier id;
  private final JParamList params;
  private JCodeBlock body;

  JMethod(Snap s, JClass owner, BodyDeclaration<?> d) {
    super(s, owner, s.start(d), s.end(d));
    decl = d;
    SimpleName name;
    BlockStmt b = null;
    List<Parameter> ps = List.of();
    if (d instanceof CallableDeclaration<?> cd) {
      mods = new JModifierList(s, this, cd.getModifiers(), cd.getAnnotations());
      if (cd instanceof MethodDeclaration md) { ret = new JTypeElement(s, this, md.getType(), false); b = md.getBody().orElse(null); }
      if (cd instanceof ConstructorDeclaration c) b = c.getBody();
      name = cd.getName();
      ps = cd.getParameters();
    } else {
      CompactConstructorDeclaration c = (CompactConstructorDeclaration) d;
      mods = new JModifierList(s, this, c.getModifiers(), c.getAnnotations());
      name = c.getName();
      b = c.getBody();
    }
    id = new JIdentifier(s, this, name);
    params = new JParamList(s, this, ps, s.end(name));
    if (b != null) { body = new JCodeBlock(s, this, b); Build.nested(s, body, b); }
  }

  @Override public String getName() { return id.getText(); }
  @Override public PsiParameterList getParameterList() { return params; }
  @Override public PsiType getReturnType() { return ret == null ? null : ret.getType(); }
  @Override public PsiTypeElement getReturnTypeElement() { return ret; }
  @Override public PsiModifierList getModifierList() { return mods; }
  @Override public boolean hasModifierProperty(String name) { return Mods.has(this, mods, name); }
  @Override public PsiAnnotation[] getAnnotations() { return mods.getAnnotations(); }
  @Override public PsiCodeBlock getBody() { return body; }
  @Override public boolean isConstructor() { return !(decl instanceof MethodDeclaration); }
  @Override public PsiClass getContainingClass() { return (JClass) parent; }
  @Override public PsiIdentifier getNameIdentifier() { return id; }
  @Override public int getTextOffset() { return id.start; }

  @Override protected String localKey() {
    StringBuilder k = new StringBuilder("M").append(getName()).append('(');
    for (JParam p : params.list) k.append(p.typeText()).append(',');
    int same = 0;
    for (JMethod m : ((JClass) parent).methods) { if (m == this) break; if (m.getName().equals(getName()) && m.params.list.size() == params.list.size()) same++; }
    return k.append(')').append(same).toString();
  }

  @Override public String toString() { return "PsiMethod:" + getName(); }
}
