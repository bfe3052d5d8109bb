// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.java.LanguageLevel;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJavaFile;
import standin.intellij.host.Layout;

/** The class file holding a library or JDK class (no virtual file: jars are not browsed). */
public final class BinaryFile implements PsiJavaFile {
  private final Project project;
  private final BinaryClass top;

  BinaryFile(Project project, BinaryClass top) { this.project = project; this.top = top; }

  @Override public String getPackageName() { int i = top.fqn.lastIndexOf('.'); return i < 0 ? "" : top.fqn.substring(0, i); }
  @Override public PsiClass[] getClasses() { return new PsiClass[]{top}; }
  @Override public LanguageLevel getLanguageLevel() { return Layout.languageLevel(Layout.jdkFeature()); }
  /**
   * Always null here, while the platform gives a class file inside a jar a virtual file in its jar
   * file system.
   */
  @Override public VirtualFile getVirtualFile() { return null; }
  @Override public String getName() { return top.bin.substring(top.bin.lastIndexOf('.') + 1) + ".class"; }
  /**
   * Null here, where the platform gives the package directory holding the class file.
   */
  @Override public PsiDirectory getContainingDirectory() { return null; }
  @Override public PsiElement findElementAt(int offset) { return null; }
  @Override public Project getProject() { return project; }
  @Override public PsiElement getParent() { return null; }
  @Override public PsiElement[] getChildren() { return new PsiElement[]{top}; }
  @Override public PsiFile getContainingFile() { return this; }
  @Override public TextRange getTextRange() { return new TextRange(0, 0); }
  @Override public int getTextOffset() { return 0; }
  @Override public String getText() { return ""; }
  @Override public boolean isValid() { return true; }
  @Override public boolean isPhysical() { return true; }
  @Override public boolean equals(Object o) { return o instanceof BinaryFile b && b.top.equals(top); }
  @Override public int hashCode() { return top.hashCode(); }
  @Override public String toString() { return "PsiJavaFile:" + getName(); }
}
