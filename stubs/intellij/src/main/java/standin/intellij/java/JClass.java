// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.AnnotationDeclaration;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.CallableDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.CompactConstructorDeclaration;
import com.github.javaparser.ast.body.EnumConstantDeclaration;
import com.github.javaparser.ast.body.EnumDeclaration;
import com.github.javaparser.ast.body.RecordDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.expr.ObjectCreationExpr;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.impl.source.PsiClassImpl;
import java.util.ArrayList;
import java.util.List;

/** A class, interface, enum, record or annotation type declared in source; also a local or anonymous class. */
public final class JClass extends PsiClassImpl {
  final Node decl;
  private JModifierList mods;
  private JIdentifier id;
  final List<JMethod> methods = new ArrayList<>();
  final List<JClass> inner = new ArrayList<>();

  JClass(Snap s, PsiNode parent, Node decl) {
    super(s, parent, s.start(decl), s.end(decl));
    this.decl = decl;
    List<BodyDeclaration<?>> members = new ArrayList<>();
    if (decl instanceof TypeDeclaration<?> td) {
      mods = new JModifierList(s, this, td.getModifiers(), td.getAnnotations());
      id = new JIdentifier(s, this, td.getName());
      if (td instanceof EnumDeclaration ed) for (EnumConstantDeclaration c : ed.getEntries()) {
        if (c.getClassBody().isEmpty()) Build.nested(s, new JElem(s, this, c), c); else new JClass(s, this, c);
      }
      members.addAll(td.getMembers());
    } else if (decl instanceof ObjectCreationExpr oce) members.addAll(oce.getAnonymousClassBody().orElseThrow());
    else if (decl instanceof EnumConstantDeclaration c) members.addAll(c.getClassBody());
    for (BodyDeclaration<?> m : members) {
      // JavaParser does not treat annotation type elements as callable declarations, so they fall
      // to the last branch and getMethods leaves them out. The platform lists them as annotation
      // methods.
      if (m instanceof CallableDeclaration<?> || m instanceof CompactConstructorDeclaration) methods.add(new JMethod(s, this, m));
      else if (m instanceof TypeDeclaration<?> t) inner.add(new JClass(s, this, t));
      else Build.nested(s, new JElem(s, this, m), m);
    }
  }

  @Override public String getName() { return decl instanceof TypeDeclaration<?> td ? td.getNameAsString() : null; }

  @Override public String getQualifiedName() {
    String n = getName();
    if (n == null) return null;
    if (parent == null) { String p = snap.packageName(); return p.isEmpty() ? n : p + "." + n; }
    if (parent instanceof JClass c) { String q = c.getQualifiedName(); return q == null ? null : q + "." + n; }
    return null;
  }

  @Override public PsiMethod[] getMethods() { return methods.toArray(new PsiMethod[0]); }

  @Override public PsiMethod[] getConstructors() { return methods.stream().filter(JMethod::isConstructor).toArray(PsiMethod[]::new); }

  @Override public PsiClass getContainingClass() { return parent instanceof JClass c ? c : null; }

  @Override public PsiModifierList getModifierList() { return mods; }

  @Override public boolean hasModifierProperty(String name) { return Mods.has(this, mods, name); }

  @Override public PsiAnnotation[] getAnnotations() { return mods == null ? new PsiAnnotation[0] : mods.getAnnotations(); }

  @Override public boolean isInterface() {
    return decl instanceof ClassOrInterfaceDeclaration c && c.isInterface() || decl instanceof AnnotationDeclaration;
  }

  public boolean isEnum() { return decl instanceof EnumDeclaration; }

  public boolean isRecord() { return decl instanceof RecordDeclaration; }

  public boolean isLocalOrAnonymous() { return !(parent == null || parent instanceof JClass) || getName() == null; }

  /**
   * Only written supertypes are checked, so an enum or record is not found to inherit
   * java.lang.Enum or java.lang.Record as it is on the platform. A deep search also stops at any
   * supertype that resolves to no source class.
   */
  @Override public boolean isInheritor(PsiClass base, boolean checkDeep) { return Inheritance.isInheritor(this, base, checkDeep, new ArrayList<>()); }

  @Override public PsiIdentifier getNameIdentifier() { return id; }

  @Override public int getTextOffset() { return id != null ? id.start : start; }

  /** The written supertypes (extends and implements; for an anonymous class, the instantiated type). */
  public List<ClassOrInterfaceType> superTypes() {
    List<ClassOrInterfaceType> out = new ArrayList<>();
    if (decl instanceof ClassOrInterfaceDeclaration c) { out.addAll(c.getExtendedTypes()); out.addAll(c.getImplementedTypes()); }
    else if (decl instanceof EnumDeclaration e) out.addAll(e.getImplementedTypes());
    else if (decl instanceof RecordDeclaration r) out.addAll(r.getImplementedTypes());
    else if (decl instanceof ObjectCreationExpr o) out.add(o.getType());
    return out;
  }

  @Override protected String localKey() {
    if (getName() != null) return "C" + getName();
    return "A" + super.localKey();
  }

  @Override public String toString() { return "PsiClass:" + getName(); }
}
