// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.github.javaparser.ast.Modifier;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiModifierList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The annotations and modifier keywords written before a declaration (children in text order). */
public final class JModifierList extends PsiNode implements PsiModifierList {
  final Set<String> explicit = new HashSet<>();
  private final List<JAnnotation> annotations = new ArrayList<>();

  JModifierList(Snap s, PsiNode owner, List<Modifier> mods, List<AnnotationExpr> anns) {
    super(s, owner, from(s, mods, anns, owner), to(s, mods, anns, owner));
    List<Node> all = new ArrayList<>(mods);
    all.addAll(anns);
    all.sort(Comparator.comparingInt(s::start));
    for (Node n : all) {
      if (n instanceof Modifier m) { explicit.add(m.getKeyword().asString()); new JLeaf(s, this, s.start(m), s.start(m) + m.getKeyword().asString().length(), true); }
      else annotations.add(new JAnnotation(s, this, (AnnotationExpr) n));
    }
  }

  private static int from(Snap s, List<Modifier> mods, List<AnnotationExpr> anns, PsiNode owner) {
    int r = Integer.MAX_VALUE;
    for (Node n : mods) r = Math.min(r, s.start(n));
    for (Node n : anns) r = Math.min(r, s.start(n));
    return r == Integer.MAX_VALUE ? owner.start : r;
  }

  private static int to(Snap s, List<Modifier> mods, List<AnnotationExpr> anns, PsiNode owner) {
    int r = -1;
    for (Node n : mods) r = Math.max(r, s.end(n));
    for (Node n : anns) r = Math.max(r, s.end(n));
    return r < 0 ? owner.start : r;
  }

  @Override public boolean hasModifierProperty(String name) { return Mods.has(parent, this, name); }
  @Override public boolean hasExplicitModifier(String name) { return explicit.contains(name); }
  public PsiAnnotation[] getAnnotations() { return annotations.toArray(new PsiAnnotation[0]); }
  @Override public String toString() { return "PsiModifierList:" + getText(); }
}
