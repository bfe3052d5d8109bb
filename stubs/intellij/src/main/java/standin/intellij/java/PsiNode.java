// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import java.util.ArrayList;
import java.util.List;

/** A node of a parsed Java file (one snapshot of its text); equal across re-parses while its place in the tree stays. */
public abstract class PsiNode implements PsiElement {
  protected final Snap snap;
  protected final PsiNode parent;
  protected final int start, end;
  protected final List<PsiNode> kids = new ArrayList<>();
  private String key;

  protected PsiNode(Snap snap, PsiNode parent, int start, int end) { this(snap, parent, start, end, true); }

  protected PsiNode(Snap snap, PsiNode parent, int start, int end, boolean attach) {
    this.snap = snap; this.parent = parent; this.start = start; this.end = end;
    if (attach) (parent != null ? parent.kids : snap.top).add(this);
  }

  public Snap snap() { return snap; }
  public int start() { return start; }
  public int end() { return end; }
  public List<PsiNode> kids() { return kids; }

  @Override public Project getProject() { return snap.file.getProject(); }
  @Override public PsiElement getParent() { return parent != null ? parent : snap.file; }
  @Override public PsiElement[] getChildren() { return kids.toArray(new PsiElement[0]); }
  @Override public PsiFile getContainingFile() { return snap.file; }
  @Override public TextRange getTextRange() { return new TextRange(start, end); }
  @Override public int getTextOffset() { return start; }
  @Override public String getText() { return snap.text.substring(start, end); }
  @Override public boolean isValid() { return snap.file.sync() == snap; }
  @Override public boolean isPhysical() { return snap.file.isPhysical(); }

  /** This node's place in its file: the parent's key, plus a name or an index among siblings of the same kind. */
  protected String localKey() {
    List<PsiNode> sib = parent != null ? parent.kids : snap.top;
    int i = 0;
    for (PsiNode n : sib) { if (n == this) break; if (n.getClass() == getClass()) i++; }
    return getClass().getSimpleName() + i;
  }

  public String key() {
    if (key == null) key = (parent != null ? parent.key() : "") + "/" + localKey();
    return key;
  }

  @Override public boolean equals(Object o) {
    return o == this || o instanceof PsiNode n && n.getClass() == getClass() && n.snap.file == snap.file && n.key().equals(key());
  }

  @Override public int hashCode() { return key().hashCode() * 31 + System.identityHashCode(snap.file); }

  @Override public String toString() { return getClass().getSimpleName() + ":" + getText(); }
}
