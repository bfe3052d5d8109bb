// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierList;

/** The modifiers of a compiled class, from its access flags. */
public final class BinaryModifiers implements PsiModifierList {
  private final BinaryClass owner;

  BinaryModifiers(BinaryClass owner) { this.owner = owner; }

  @Override public boolean hasModifierProperty(String name) {
    int f = owner.flags();
    return switch (name) {
      case PsiModifier.PUBLIC -> (f & 0x1) != 0;
      case PsiModifier.PRIVATE -> (f & 0x2) != 0;
      case PsiModifier.PROTECTED -> (f & 0x4) != 0;
      case PsiModifier.STATIC -> (f & 0x8) != 0 || owner.getContainingClass() != null && (f & 0x200) != 0;
      case PsiModifier.FINAL -> (f & 0x10) != 0;
      case PsiModifier.ABSTRACT -> (f & 0x400) != 0;
      case PsiModifier.PACKAGE_LOCAL -> (f & 0x7) == 0;
      default -> false;
    };
  }

  @Override public boolean hasExplicitModifier(String name) { return hasModifierProperty(name); }
  @Override public Project getProject() { return owner.getProject(); }
  @Override public PsiElement getParent() { return owner; }
  /**
   * No children here, whereas the platform's compiled modifier list returns its annotations as
   * children.
   */
  @Override public PsiElement[] getChildren() { return new PsiElement[0]; }
  @Override public PsiFile getContainingFile() { return owner.getContainingFile(); }
  @Override public TextRange getTextRange() { return null; }
  @Override public int getTextOffset() { return 0; }
  @Override public String getText() { return ""; }
  @Override public boolean isValid() { return true; }
  @Override public boolean isPhysical() { return true; }
}
