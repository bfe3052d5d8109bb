// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.github.javaparser.JavaToken;
import com.github.javaparser.ast.CompilationUnit;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.java.LanguageLevel;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiManager;
import com.intellij.testFramework.LightVirtualFile;
import java.util.Objects;
import standin.intellij.host.Layout;

/** A Java file of a project: one object per file, re-parsed whenever its text changed. */
public final class JFile implements PsiJavaFile {
  private final Project project;
  final VirtualFile vf;
  private Snap snap;
  private Object stamp;

  JFile(Project project, VirtualFile vf) { this.project = project; this.vf = vf; }

  /** The current parse of the file's current text. */
  public synchronized Snap sync() {
    Object s = Source.stamp(vf);
    if (snap != null && s != null && Objects.equals(s, stamp)) return snap;
    String text = Source.text(vf);
    stamp = s;
    if (snap == null || !snap.text.equals(text)) snap = new Snap(this, text);
    return snap;
  }

  @Override public Project getProject() { return project; }
  @Override public PsiElement getParent() { return getContainingDirectory(); }
  @Override public PsiElement[] getChildren() { return sync().top.toArray(new PsiElement[0]); }
  @Override public PsiFile getContainingFile() { return this; }
  @Override public TextRange getTextRange() { return new TextRange(0, sync().text.length()); }
  @Override public int getTextOffset() { return 0; }
  @Override public String getText() { return sync().text; }
  @Override public boolean isValid() { return vf.isValid(); }
  @Override public boolean isPhysical() { return !(vf instanceof LightVirtualFile); }
  @Override public VirtualFile getVirtualFile() { return vf; }
  @Override public String getName() { return vf.getName(); }
  @Override public String getPackageName() { return sync().packageName(); }
  @Override public PsiClass[] getClasses() { return sync().classes.toArray(new PsiClass[0]); }
  /**
   * The level follows Layout's JDK feature number, not the project or module language level
   * setting that the platform uses.
   */
  @Override public LanguageLevel getLanguageLevel() { return Layout.languageLevel(Layout.jdkFeature()); }

  @Override public PsiDirectory getContainingDirectory() {
    VirtualFile p = vf.getParent();
    return p == null ? null : PsiManager.getInstance(project).findDirectory(p);
  }

  /** The token at an offset (its parent the innermost node around it), or the name/keyword leaf there. */
  @Override public PsiElement findElementAt(int offset) {
    Snap s = sync();
    if (offset < 0 || offset >= s.text.length()) return null;
    PsiNode deepest = null;
    for (PsiNode n : s.top) deepest = deepest(n, offset, deepest);
    if (deepest instanceof JIdentifier || deepest instanceof JLeaf) return deepest;
    CompilationUnit cu = s.cu;
    int from = offset, to = offset + 1;
    if (cu != null && cu.getTokenRange().isPresent()) {
      for (JavaToken t : cu.getTokenRange().get()) {
        if (t.getRange().isEmpty()) continue;
        int a = s.offset(t.getRange().get().begin), b = s.offset(t.getRange().get().end) + 1;
        if (a <= offset && offset < b) { from = a; to = b; break; }
        if (a > offset) break;
      }
    }
    // The platform returns the file's own leaf token. This builds a new leaf for the token found,
    // parented to the innermost node but not among its children, and it spans one character when
    // no token covers the offset.
    return deepest == null ? new JLeaf(s, null, from, to, false) : new JLeaf(s, deepest, from, to, false);
  }

  private static PsiNode deepest(PsiNode n, int offset, PsiNode best) {
    if (offset < n.start || offset >= n.end) return best;
    for (PsiNode k : n.kids) { PsiNode d = deepest(k, offset, null); if (d != null) return d; }
    return n;
  }

  @Override public String toString() { return "PsiJavaFile:" + getName(); }
}
