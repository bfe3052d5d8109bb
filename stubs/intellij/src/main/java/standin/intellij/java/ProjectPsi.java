// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.intellij.ide.highlighter.JavaFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.testFramework.LightVirtualFile;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/** A project's PSI: one PsiFile per file, and class lookup over the source roots, the lib jars and the JDK. */
public final class ProjectPsi {
  private static final Map<Project, ProjectPsi> ALL = Collections.synchronizedMap(new WeakHashMap<>());
  private final Project project;
  private final Map<String, PsiFile> files = new ConcurrentHashMap<>();
  private final Map<VirtualFile, PsiFile> light = Collections.synchronizedMap(new WeakHashMap<>());

  private ProjectPsi(Project project) { this.project = project; }

  public static ProjectPsi of(Project p) { return ALL.computeIfAbsent(p, ProjectPsi::new); }

  public static boolean isJava(VirtualFile vf) {
    if (vf instanceof LightVirtualFile l) return l.getFileType() == JavaFileType.INSTANCE;
    return vf.getName().endsWith("." + JavaFileType.DEFAULT_EXTENSION);
  }

  public PsiFile file(VirtualFile vf) {
    if (vf == null || !vf.isValid() || vf.isDirectory()) return null;
    PsiFile f;
    if (vf instanceof LightVirtualFile) f = light.computeIfAbsent(vf, this::create);
    else f = files.compute(vf.getPath(), (k, old) -> old != null && old.getVirtualFile().isValid() && old.getVirtualFile().getPath().equals(k) ? old : create(vf));
    if (f instanceof JFile j) j.sync();
    return f;
  }

  /**
   * Every file not judged to be Java gets text-only PSI here, unlike IntelliJ, which builds PSI by
   * file type, for example for XML or properties files.
   */
  private PsiFile create(VirtualFile vf) { return isJava(vf) ? new JFile(project, vf) : new PlainFile(project, vf); }

  public PsiDirectory directory(VirtualFile vf) {
    return vf != null && vf.isValid() && vf.isDirectory() ? new JDirectory(project, vf) : null;
  }

  /** A package exists when a source root or a library jar (or the JDK) has its folder. */
  public PsiPackage findPackage(String name) {
    String rel = name.replace('.', '/');
    for (File r : Roots.roots(project, true, true)) if (new File(r, rel).isDirectory()) return new JPackage(project, name);
    return name.isEmpty() || Classpath.packageExists(project, name, true, true) ? new JPackage(project, name) : null;
  }

  public JFile javaFile(File f) {
    VirtualFile vf = Roots.vf(f);
    return vf != null && file(vf) instanceof JFile j ? j : null;
  }

  /** The Java files under the source roots. */
  public List<JFile> sources(boolean main, boolean test) {
    List<JFile> out = new ArrayList<>();
    for (File r : Roots.roots(project, main, test)) {
      try (Stream<Path> s = Files.walk(r.toPath())) {
        s.filter(p -> p.toString().endsWith(".java") && Files.isRegularFile(p)).sorted()
          .forEach(p -> { JFile j = javaFile(p.toFile()); if (j != null) out.add(j); });
      } catch (IOException ignored) { }
    }
    return out;
  }

  /** Every source class, nested, local and anonymous ones included. */
  public List<JClass> classes(boolean main, boolean test) {
    List<JClass> out = new ArrayList<>();
    for (JFile f : sources(main, test)) for (PsiNode n : f.sync().top) collect(n, out);
    return out;
  }

  private static void collect(PsiNode n, List<JClass> out) {
    if (n instanceof JClass c) out.add(c);
    for (PsiNode k : n.kids) collect(k, out);
  }

  /** Whether a class exists: a source class in its own file or in a file of its package folder, or a library/JDK class. */
  public boolean exists(String fqn) { return find(fqn, GlobalSearchScope.allScope(project)) != null; }

  /** As exists(), then (when still not found) among all source classes, whatever their file. */
  public PsiClass findClass(String fqn, GlobalSearchScope scope) {
    PsiClass c = find(fqn, scope);
    if (c != null) return c;
    for (JClass j : classes(scope.includesMain(), scope.includesTests())) if (fqn.equals(j.getQualifiedName())) return j;
    return null;
  }

  private PsiClass find(String fqn, GlobalSearchScope scope) {
    boolean main = scope.includesMain(), test = scope.includesTests();
    String[] parts = fqn.split("\\.");
    for (int i = parts.length; i >= 1; i--) {
      String rel = String.join("/", List.of(parts).subList(0, i)) + ".java";
      for (File r : Roots.roots(project, main, test)) {
        File f = new File(r, rel);
        if (!f.isFile()) continue;
        JFile j = javaFile(f);
        PsiClass c = j == null ? null : find(j.sync().classes, fqn);
        if (c != null) return c;
      }
    }
    int dot = fqn.lastIndexOf('.');
    String dir = dot < 0 ? "" : fqn.substring(0, dot).replace('.', '/');
    for (File r : Roots.roots(project, main, test)) {
      File[] fs = new File(r, dir).listFiles((d, n) -> n.endsWith(".java"));
      if (fs != null) for (File f : fs) {
        JFile j = javaFile(f);
        PsiClass c = j == null ? null : find(j.sync().classes, fqn);
        if (c != null) return c;
      }
    }
    String bin = Classpath.binaryName(project, fqn, scope.isSearchInLibraries(), scope.isSearchInLibraries());
    return bin != null ? new BinaryClass(project, fqn, bin) : null;
  }

  private static PsiClass find(List<JClass> cs, String fqn) {
    for (JClass c : cs) {
      String q = c.getQualifiedName();
      if (fqn.equals(q)) return c;
      if (q != null && fqn.startsWith(q + ".")) { PsiClass r = find(c.inner, fqn); if (r != null) return r; }
    }
    return null;
  }
}
