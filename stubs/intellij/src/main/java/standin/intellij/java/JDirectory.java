// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A folder. */
public final class JDirectory implements PsiDirectory {
  private final Project project;
  private final VirtualFile vf;

  JDirectory(Project project, VirtualFile vf) { this.project = project; this.vf = vf; }

  @Override public Project getProject() { return project; }
  @Override public VirtualFile getVirtualFile() { return vf; }
  @Override public String getName() { return vf.getName(); }

  @Override public PsiElement getParent() {
    VirtualFile p = vf.getParent();
    return p == null ? null : PsiManager.getInstance(project).findDirectory(p);
  }

  @Override public PsiElement[] getChildren() {
    // Reads the folder on disk through java.io.File, sorted by path, rather than the virtual
    // file's children as the platform does. A folder that cannot be listed gives an empty array.
    File[] fs = new File(vf.getPath()).listFiles();
    List<PsiElement> out = new ArrayList<>();
    if (fs != null) {
      Arrays.sort(fs);
      for (File f : fs) {
        VirtualFile c = Roots.vf(f);
        PsiElement e = c == null ? null : c.isDirectory() ? PsiManager.getInstance(project).findDirectory(c) : PsiManager.getInstance(project).findFile(c);
        if (e != null) out.add(e);
      }
    }
    return out.toArray(new PsiElement[0]);
  }

  @Override public PsiFile getContainingFile() { return null; }
  @Override public TextRange getTextRange() { return null; }
  @Override public int getTextOffset() { return 0; }
  @Override public String getText() { return null; }
  @Override public boolean isValid() { return vf.isValid(); }
  @Override public boolean isPhysical() { return true; }
  @Override public boolean equals(Object o) { return o instanceof JDirectory d && d.project == project && d.vf.getPath().equals(vf.getPath()); }
  @Override public int hashCode() { return vf.getPath().hashCode(); }
  @Override public String toString() { return "PsiDirectory:" + vf.getPath(); }
}
