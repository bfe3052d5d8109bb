// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.search.GlobalSearchScope;
import java.io.File;
import java.util.TreeSet;

/** A package: the folders of that name under the source roots, and the jar folders of that name. */
public final class JPackage implements PsiPackage {
  private final Project project;
  private final String name;

  public JPackage(Project project, String name) { this.project = project; this.name = name; }

  @Override public String getQualifiedName() { return name; }

  @Override public PsiPackage[] getSubPackages(GlobalSearchScope scope) {
    TreeSet<String> subs = new TreeSet<>();
    String rel = name.replace('.', '/');
    for (File r : Roots.roots(project, scope.includesMain(), scope.includesTests())) {
      File[] fs = new File(r, rel).listFiles(File::isDirectory);
      if (fs != null) for (File f : fs) subs.add(f.getName());
    }
    if (scope.isSearchInLibraries()) for (File j : Roots.jars(project)) for (String e : Classpath.entries(j)) {
      String prefix = rel.isEmpty() ? "" : rel + "/";
      // Only explicit folder entries of a jar count, so a jar that lists class files without their
      // folders adds no subpackages. The platform derives folders from the entries' paths.
      if (e.endsWith("/") && e.startsWith(prefix) && e.length() > prefix.length() && e.indexOf('/', prefix.length()) == e.length() - 1)
        subs.add(e.substring(prefix.length(), e.length() - 1));
    }
    return subs.stream().filter(s -> !s.equals("META-INF")).map(s -> new JPackage(project, name.isEmpty() ? s : name + "." + s)).toArray(PsiPackage[]::new);
  }

  @Override public Project getProject() { return project; }
  @Override public PsiElement getParent() { int i = name.lastIndexOf('.'); return name.isEmpty() ? null : new JPackage(project, i < 0 ? "" : name.substring(0, i)); }
  @Override public PsiElement[] getChildren() { return new PsiElement[0]; }
  @Override public PsiFile getContainingFile() { return null; }
  @Override public TextRange getTextRange() { return null; }
  @Override public int getTextOffset() { return 0; }
  @Override public String getText() { return null; }
  @Override public boolean isValid() { return true; }
  @Override public boolean isPhysical() { return true; }
  @Override public boolean equals(Object o) { return o instanceof JPackage p && p.project == project && p.name.equals(name); }
  @Override public int hashCode() { return name.hashCode(); }
  @Override public String toString() { return "PsiPackage:" + name; }
}
