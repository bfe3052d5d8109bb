// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipFile;

/** A class of a library jar or of the JDK: its name and access flags only (members are not read). */
public final class BinaryClass implements PsiClass {
  private final Project project;
  final String fqn, bin;
  private int flags = -1;

  BinaryClass(Project project, String fqn, String bin) { this.project = project; this.fqn = fqn; this.bin = bin; }

  synchronized int flags() {
    if (flags < 0) {
      String entry = bin.replace('.', '/') + ".class";
      File jar = Classpath.jarWith(project, entry);
      try (ZipFile z = jar == null ? null : new ZipFile(jar);
           InputStream in = z != null ? z.getInputStream(z.getEntry(entry)) : ClassLoader.getPlatformClassLoader().getResourceAsStream(entry)) {
        flags = in == null ? 1 : accessFlags(new DataInputStream(in));
      } catch (Exception e) { flags = 1; }
    }
    return flags;
  }

  private static int accessFlags(DataInputStream in) throws Exception {
    in.skipNBytes(8);
    int n = in.readUnsignedShort();
    for (int i = 1; i < n; i++) {
      int tag = in.readUnsignedByte();
      switch (tag) {
        case 1 -> in.skipNBytes(in.readUnsignedShort());
        case 5, 6 -> { in.skipNBytes(8); i++; }
        case 7, 8, 16, 19, 20 -> in.skipNBytes(2);
        case 15 -> in.skipNBytes(3);
        default -> in.skipNBytes(4);
      }
    }
    return in.readUnsignedShort();
  }

  @Override public String getName() { return fqn.substring(fqn.lastIndexOf('.') + 1); }
  @Override public String getQualifiedName() { return fqn; }
  /**
   * No methods or constructors are read, so both lists are always empty. The platform's compiled
   * classes list those found in the class file.
   */
  @Override public PsiMethod[] getMethods() { return new PsiMethod[0]; }
  @Override public PsiMethod[] getConstructors() { return new PsiMethod[0]; }

  @Override public PsiClass getContainingClass() {
    int i = bin.lastIndexOf('$');
    return i < 0 ? null : new BinaryClass(project, fqn.substring(0, fqn.lastIndexOf('.')), bin.substring(0, i));
  }

  @Override public PsiModifierList getModifierList() { return new BinaryModifiers(this); }
  @Override public boolean hasModifierProperty(String name) { return getModifierList().hasModifierProperty(name); }
  /**
   * Always empty here, while the platform reads a compiled class's annotations from its class
   * file.
   */
  @Override public PsiAnnotation[] getAnnotations() { return new PsiAnnotation[0]; }
  @Override public boolean isInterface() { return (flags() & 0x200) != 0; }
  /**
   * Always false here, whereas the platform walks the class's supertypes.
   */
  @Override public boolean isInheritor(PsiClass baseClass, boolean checkDeep) { return false; }
  @Override public PsiIdentifier getNameIdentifier() { return null; }
  @Override public Project getProject() { return project; }
  @Override public PsiElement getParent() { PsiClass c = getContainingClass(); return c != null ? c : getContainingFile(); }
  @Override public PsiElement[] getChildren() { return new PsiElement[0]; }

  @Override public PsiFile getContainingFile() {
    PsiClass top = this;
    while (top.getContainingClass() != null) top = top.getContainingClass();
    return new BinaryFile(project, (BinaryClass) top);
  }

  @Override public TextRange getTextRange() { return null; }
  @Override public int getTextOffset() { return 0; }
  @Override public String getText() { return ""; }
  @Override public boolean isValid() { return true; }
  @Override public boolean isPhysical() { return true; }
  @Override public boolean equals(Object o) { return o instanceof BinaryClass b && b.project == project && b.fqn.equals(fqn); }
  @Override public int hashCode() { return fqn.hashCode(); }
  @Override public String toString() { return "PsiClass:" + getName(); }
}
