// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.nodeTypes.NodeWithTypeParameters;
import com.github.javaparser.ast.type.TypeParameter;

/** Resolves a written type name to a qualified name, the way javac looks it up (without inherited member types). */
final class Resolver {
  private Resolver() {}

  /** The type parameter in scope with that name, or null. */
  static TypeParameter typeVar(String name, Node ctx) {
    for (Node n = ctx; n != null; n = n.getParentNode().orElse(null)) {
      if (n instanceof NodeWithTypeParameters<?> w)
        for (TypeParameter tp : w.getTypeParameters()) if (tp.getNameAsString().equals(name)) return tp;
      if (n instanceof TypeDeclaration<?> t && t.isStatic()) break;
    }
    return null;
  }

  /** The qualified name of the class a name written at ctx refers to, or null when it does not resolve. */
  static String resolve(Snap s, String name, Node ctx) {
    int dot = name.indexOf('.');
    if (dot > 0) {
      String head = resolve(s, name.substring(0, dot), ctx);
      return head != null ? head + name.substring(dot) : exists(s, name) ? name : null;
    }
    for (Node n = ctx; n != null; n = n.getParentNode().orElse(null)) {
      if (!(n instanceof TypeDeclaration<?> t)) continue;
      if (t.getNameAsString().equals(name)) return qualified(s, t);
      for (BodyDeclaration<?> m : t.getMembers())
        if (m instanceof TypeDeclaration<?> mt && mt.getNameAsString().equals(name)) return qualified(s, mt);
    }
    if (s.cu == null) return null;
    for (TypeDeclaration<?> t : s.cu.getTypes()) if (t.getNameAsString().equals(name)) return qualified(s, t);
    for (ImportDeclaration i : s.cu.getImports())
      if (!i.isAsterisk() && !i.isStatic() && i.getName().getIdentifier().equals(name)) return i.getNameAsString();
    String pk = s.packageName();
    String c = pk.isEmpty() ? name : pk + "." + name;
    if (exists(s, c)) return c;
    for (ImportDeclaration i : s.cu.getImports())
      if (i.isAsterisk() && !i.isStatic() && exists(s, c = i.getNameAsString() + "." + name)) return c;
    return Classpath.inJdk("java/lang/" + name + ".class") ? "java.lang." + name : null;
  }

  private static String qualified(Snap s, TypeDeclaration<?> t) {
    String n = t.getNameAsString();
    Node p = t.getParentNode().orElse(null);
    if (p instanceof TypeDeclaration<?> o) return qualified(s, o) + "." + n;
    String pk = s.packageName();
    return pk.isEmpty() ? n : pk + "." + n;
  }

  private static boolean exists(Snap s, String fqn) { return ProjectPsi.of(s.file.getProject()).exists(fqn); }
}
