// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.github.javaparser.ast.type.ArrayType;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.type.PrimitiveType;
import com.github.javaparser.ast.type.Type;
import com.github.javaparser.ast.type.TypeParameter;
import com.github.javaparser.ast.type.VoidType;
import com.github.javaparser.ast.type.WildcardType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiType;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.ClassUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** PsiTypes of written types: canonical text with qualified names, presentable text with short names, JVM descriptor. */
public final class Types {
  private Types() {}
  private static final Map<String, String> PRIM = Map.of("boolean", "Z", "byte", "B", "char", "C", "short", "S",
    "int", "I", "long", "J", "float", "F", "double", "D", "void", "V");

  /** The JVM descriptor of a type made here (for ClassUtil). */
  public static String descriptor(PsiType t) {
    return t instanceof Plain p ? p.desc : t instanceof ClassRef c ? c.desc() : "Ljava/lang/Object;";
  }

  static PsiType of(Snap s, Type t, boolean varargs) {
    PsiType r = of(s, t);
    return varargs ? new Plain(r.getCanonicalText() + "...", r.getPresentableText() + "...", "[" + descriptor(r)) : r;
  }

  static PsiType of(Snap s, Type t) {
    if (t instanceof PrimitiveType p) { String n = p.asString(); return new Plain(n, n, PRIM.get(n)); }
    if (t instanceof VoidType) return new Plain("void", "void", "V");
    if (t instanceof ArrayType a) {
      PsiType c = of(s, a.getComponentType());
      return new Plain(c.getCanonicalText() + "[]", c.getPresentableText() + "[]", "[" + descriptor(c));
    }
    if (t instanceof WildcardType w) {
      if (w.getExtendedType().isPresent()) return bounded("? extends ", of(s, w.getExtendedType().get()));
      if (w.getSuperType().isPresent()) return bounded("? super ", of(s, w.getSuperType().get()));
      return new Plain("?", "?", "Ljava/lang/Object;");
    }
    if (t instanceof ClassOrInterfaceType c) {
      String written = c.getNameWithScope();
      String simple = c.getNameAsString();
      TypeParameter tv = c.getScope().isEmpty() ? Resolver.typeVar(simple, c) : null;
      if (tv != null) {
        String bound = tv.getTypeBound().isEmpty() ? null : tv.getTypeBound().get(0).getNameWithScope();
        String fqn = bound == null ? "java.lang.Object" : orElse(Resolver.resolve(s, bound, tv), bound);
        return new ClassRef(s.file.getProject(), simple, simple, null, fqn);
      }
      String fqn = orElse(Resolver.resolve(s, written, c), written);
      List<PsiType> args = new ArrayList<>();
      c.getTypeArguments().ifPresent(l -> l.forEach(a -> args.add(of(s, a))));
      String canon = fqn, pres = simple;
      if (!args.isEmpty()) {
        canon += args.stream().map(PsiType::getCanonicalText).collect(Collectors.joining(",", "<", ">"));
        pres += args.stream().map(PsiType::getPresentableText).collect(Collectors.joining(", ", "<", ">"));
      }
      return new ClassRef(s.file.getProject(), canon, pres, fqn, fqn);
    }
    String text = t.asString();
    return new Plain(text, text, "Ljava/lang/Object;");
  }

  private static PsiType bounded(String prefix, PsiType b) {
    return new Plain(prefix + b.getCanonicalText(), prefix + b.getPresentableText(), descriptor(b));
  }

  private static String orElse(String a, String b) { return a != null ? a : b; }

  /** A primitive, array, wildcard or other non-class type. */
  static final class Plain extends PsiType {
    final String canon, pres, desc;
    Plain(String canon, String pres, String desc) { this.canon = canon; this.pres = pres; this.desc = desc; }
    @Override public String getCanonicalText() { return canon; }
    @Override public String getPresentableText() { return pres; }
  }

  /** A reference to a class (fqn) or to a type variable (fqn null; erasure is its bound). */
  static final class ClassRef extends PsiClassType {
    final Project project;
    final String canon, pres, fqn, erasure;
    private String desc;
    ClassRef(Project project, String canon, String pres, String fqn, String erasure) {
      this.project = project; this.canon = canon; this.pres = pres; this.fqn = fqn; this.erasure = erasure;
    }
    @Override public String getCanonicalText() { return canon; }
    @Override public String getPresentableText() { return pres; }
    /**
     * A type variable (fqn null) resolves to null in this stub, unlike the platform, where the
     * class type of a type parameter resolves to its PsiTypeParameter.
     */
    @Override public PsiClass resolve() {
      return fqn == null ? null : JavaPsiFacade.getInstance(project).findClass(fqn, GlobalSearchScope.allScope(project));
    }
    synchronized String desc() {
      if (desc == null) {
        PsiClass c = JavaPsiFacade.getInstance(project).findClass(erasure, GlobalSearchScope.allScope(project));
        String jvm = c != null ? ClassUtil.getJVMClassName(c) : null;
        desc = "L" + (jvm != null ? jvm : erasure).replace('.', '/') + ";";
      }
      return desc;
    }
  }
}
