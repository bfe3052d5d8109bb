// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.intellij.openapi.project.Project;
import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Existence of classes and packages in the project's library jars and in the running JDK (no class loading). */
public final class Classpath {
  private Classpath() {}
  private static final Map<File, Object[]> JARS = new ConcurrentHashMap<>();
  private static final Map<String, Module> JDK = new HashMap<>();
  static { for (Module m : ModuleLayer.boot().modules()) for (String p : m.getPackages()) JDK.put(p, m); }

  /** Entry names of a jar, with every parent folder as "a/b/". */
  public static Set<String> entries(File jar) {
    long stamp = jar.lastModified() ^ jar.length();
    Object[] c = JARS.get(jar);
    if (c != null && (Long) c[0] == stamp) return (Set<String>) c[1];
    Set<String> names = new HashSet<>();
    try (ZipFile z = new ZipFile(jar)) {
      for (ZipEntry e : Collections.list(z.entries())) {
        String n = e.getName();
        names.add(n);
        for (int i = n.indexOf('/'); i > 0; i = n.indexOf('/', i + 1)) names.add(n.substring(0, i + 1));
      }
    } catch (Exception ignored) { }
    JARS.put(jar, new Object[]{stamp, names});
    return names;
  }

  public static File jarWith(Project p, String entry) {
    for (File j : Roots.jars(p)) if (entries(j).contains(entry)) return j;
    return null;
  }

  public static boolean inJdk(String entry) {
    int i = entry.lastIndexOf('/');
    Module m = i < 0 ? null : JDK.get(entry.substring(0, i).replace('/', '.'));
    if (m == null) return false;
    try (InputStream in = m.getResourceAsStream(entry)) { return in != null; } catch (Exception e) { return false; }
  }

  /** The binary name (with $ for nested classes) of a library/JDK class written with dots, or null when absent. */
  public static String binaryName(Project p, String fqn, boolean libs, boolean jdk) {
    String n = fqn;
    while (true) {
      String entry = n.replace('.', '/') + ".class";
      if ((jdk && inJdk(entry)) || (libs && p != null && jarWith(p, entry) != null)) return n;
      int i = n.lastIndexOf('.');
      if (i < 0) return null;
      n = n.substring(0, i) + '$' + n.substring(i + 1);
    }
  }

  public static boolean packageExists(Project p, String pkg, boolean libs, boolean jdk) {
    if (jdk && JDK.containsKey(pkg)) return true;
    return libs && jarWith(p, pkg.replace('.', '/') + "/") != null;
  }
}
