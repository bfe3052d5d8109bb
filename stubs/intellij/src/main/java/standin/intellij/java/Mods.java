// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.intellij.psi.PsiModifier;
import java.util.Set;

/** Explicit and implicit modifiers of a declaration, as the Java language defines them. */
final class Mods {
  private Mods() {}

  static boolean has(PsiNode owner, JModifierList ml, String name) {
    Set<String> ex = ml == null ? Set.of() : ml.explicit;
    if (ex.contains(name)) return true;
    JClass outer = owner.parent instanceof JClass c ? c : null;
    boolean inIface = outer != null && outer.isInterface();
    switch (name) {
      case PsiModifier.PUBLIC:
        return inIface && !ex.contains(PsiModifier.PRIVATE) && !(owner instanceof JParam);
      // Interface fields get no implicit static here, and no implicit final below, unlike
      // IntelliJ, which reports interface fields as public static final, as the language defines
      // them.
      case PsiModifier.STATIC:
        return owner instanceof JClass c && outer != null && (inIface || c.isInterface() || c.isEnum() || c.isRecord());
      case PsiModifier.ABSTRACT:
        if (owner instanceof JClass c) return c.isInterface();
        return owner instanceof JMethod m && inIface && m.getBody() == null
          && !ex.contains(PsiModifier.STATIC) && !ex.contains(PsiModifier.DEFAULT) && !ex.contains(PsiModifier.PRIVATE);
      case PsiModifier.FINAL:
        return owner instanceof JClass c && (c.isRecord() || c.isEnum() && c.inner.stream().noneMatch(i -> i.getName() == null));
      case PsiModifier.PRIVATE:
        return owner instanceof JMethod m && m.isConstructor() && outer != null && outer.isEnum();
      case PsiModifier.PACKAGE_LOCAL:
        return !has(owner, ml, PsiModifier.PUBLIC) && !has(owner, ml, PsiModifier.PROTECTED) && !has(owner, ml, PsiModifier.PRIVATE);
      default:
        return false;
    }
  }
}
