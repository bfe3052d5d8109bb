// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.listeners.RefactoringElementListenerProvider;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import standin.intellij.host.Host;

/** Entry points of the Java PSI for the rest of the stand-in. */
public final class JavaPsi {
  private static final List<BiConsumer<Project, PsiFile>> RESTART = new CopyOnWriteArrayList<>();

  private JavaPsi() {}

  /** The name identifiers (of classes, methods, parameters) that start on a 0-based line of a Java file. */
  public static List<PsiElement> leavesAtLine(PsiFile file, int line0) {
    List<PsiElement> out = new ArrayList<>();
    if (!(file instanceof JFile j)) return out;
    Snap s = j.sync();
    for (PsiNode n : s.top) collect(n, s, line0, out);
    return out;
  }

  private static void collect(PsiNode n, Snap s, int line, List<PsiElement> out) {
    if (n instanceof JIdentifier && s.line(n.start) == line) out.add(n);
    if (s.line(n.start) > line) return;
    for (PsiNode k : n.kids) collect(k, s, line, out);
  }

  /** Tells every registered refactoring.elementListenerProvider that oldElement was renamed to newElement. */
  public static void fireRenamed(PsiElement oldElement, PsiElement newElement) {
    for (Object o : Host.extensions("com.intellij.refactoring.elementListenerProvider")) {
      RefactoringElementListener l = ((RefactoringElementListenerProvider) o).getListener(oldElement);
      if (l != null) l.elementRenamed(newElement);
    }
  }

  /** Editors register here to recompute a file's markers when DaemonCodeAnalyzer.restart is called (file null: all). */
  public static void addRestartListener(BiConsumer<Project, PsiFile> listener) { RESTART.add(listener); }

  public static void restarted(Project project, PsiFile file) { for (BiConsumer<Project, PsiFile> l : RESTART) l.accept(project, file); }
}
