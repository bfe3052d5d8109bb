// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;
import java.util.List;

/** Class inheritance over source classes (library supertypes are compared by name only). */
final class Inheritance {
  private Inheritance() {}

  static boolean isInheritor(JClass c, PsiClass base, boolean deep, List<String> seen) {
    String target = base.getQualifiedName();
    if (target == null || c.equals(base)) return false;
    if (target.equals("java.lang.Object")) return true;
    for (ClassOrInterfaceType t : c.superTypes()) {
      String n = Resolver.resolve(c.snap, t.getNameWithScope(), t);
      if (n == null) n = t.getNameWithScope();
      if (n.equals(target)) return true;
      if (deep && !seen.contains(n)) {
        seen.add(n);
        PsiClass sup = JavaPsiFacade.getInstance(c.getProject()).findClass(n, GlobalSearchScope.allScope(c.getProject()));
        if (sup instanceof JClass j && isInheritor(j, base, true, seen)) return true;
      }
    }
    return false;
  }
}
