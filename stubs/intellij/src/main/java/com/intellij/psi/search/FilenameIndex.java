// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipFile;
import standin.intellij.java.Classpath;
import standin.intellij.java.Roots;

/** File lookup by name: over the source roots of the scope, and (when the scope has libraries) inside the lib jars. */
public class FilenameIndex {
  public static Collection<VirtualFile> getAllFilesByExt(Project project, String ext, GlobalSearchScope scope) {
    return find(project, scope, n -> n.endsWith("." + ext));
  }

  public static Collection<VirtualFile> getVirtualFilesByName(String name, GlobalSearchScope scope) {
    return find(scope.getProject(), scope, name::equals);
  }

  /**
   * Each call walks the disk rather than an index; unreadable roots and jars are skipped silently.
   */
  private static Collection<VirtualFile> find(Project project, GlobalSearchScope scope, Predicate<String> name) {
    List<VirtualFile> out = new ArrayList<>();
    List<File> roots = new ArrayList<>(Roots.roots(project, scope.includesMain(), scope.includesTests()));
    for (String res : List.of("src/main/resources", "src/test/resources"))
      if ((res.contains("main") ? scope.includesMain() : scope.includesTests()) && new File(Roots.base(project), res).isDirectory())
        roots.add(new File(Roots.base(project), res));
    for (File r : roots) {
      try (Stream<Path> s = Files.walk(r.toPath())) {
        s.filter(p -> Files.isRegularFile(p) && name.test(p.getFileName().toString())).sorted()
          .forEach(p -> { VirtualFile vf = Roots.vf(p.toFile()); if (vf != null) out.add(vf); });
      } catch (IOException ignored) { }
    }
    // Unlike IntelliJ, jar entries come back as LightVirtualFile copies of their text, not files
    // inside the jar.
    if (scope.isSearchInLibraries()) for (File jar : Roots.jars(project)) for (String e : Classpath.entries(jar)) {
      String n = e.substring(e.lastIndexOf('/', e.length() - 2) + 1);
      if (e.endsWith("/") || !name.test(n)) continue;
      try (ZipFile z = new ZipFile(jar)) {
        out.add(new LightVirtualFile(n, new String(z.getInputStream(z.getEntry(e)).readAllBytes(), StandardCharsets.UTF_8)));
      } catch (IOException ignored) { }
    }
    return out;
  }
}
