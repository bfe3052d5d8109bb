// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.testFramework.LightVirtualFile;

/** A file that is not Java source: text only. */
public final class PlainFile implements PsiFile {
  private final Project project;
  private final VirtualFile vf;

  PlainFile(Project project, VirtualFile vf) { this.project = project; this.vf = vf; }

  @Override public Project getProject() { return project; }
  @Override public PsiElement getParent() { return getContainingDirectory(); }
  /**
   * Here a plain file has no children and findElementAt always gives null, unlike IntelliJ, whose
   * plain-text files hold one text element that findElementAt returns.
   */
  @Override public PsiElement[] getChildren() { return new PsiElement[0]; }
  @Override public PsiFile getContainingFile() { return this; }
  @Override public TextRange getTextRange() { return new TextRange(0, getText().length()); }
  @Override public int getTextOffset() { return 0; }
  @Override public String getText() { return Source.text(vf); }
  @Override public boolean isValid() { return vf.isValid(); }
  @Override public boolean isPhysical() { return !(vf instanceof LightVirtualFile); }
  @Override public VirtualFile getVirtualFile() { return vf; }
  @Override public String getName() { return vf.getName(); }
  @Override public PsiElement findElementAt(int offset) { return null; }

  @Override public PsiDirectory getContainingDirectory() {
    VirtualFile p = vf.getParent();
    return p == null ? null : PsiManager.getInstance(project).findDirectory(p);
  }

  @Override public String toString() { return "PsiFile:" + getName(); }
}
