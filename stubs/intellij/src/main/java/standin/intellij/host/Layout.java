// Stand-in internals (not platform API): where a project's module keeps its roots, libraries, outputs and JDK.
package standin.intellij.host;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.pom.java.LanguageLevel;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Layout {
  private Layout() {}

  public static File base(Module m) { return new File(ModuleUtilCore.getModuleDirPath(m)); }

  public static File sourceRoot(Module m) { return new File(base(m), "src/main/java"); }

  public static File testRoot(Module m) { return new File(base(m), "src/test/java"); }

  /** The existing source roots: main first, then test. */
  public static List<File> roots(Module m, boolean main, boolean test) {
    List<File> out = new ArrayList<>();
    if (main && sourceRoot(m).isDirectory()) out.add(sourceRoot(m));
    if (test && testRoot(m).isDirectory()) out.add(testRoot(m));
    return out;
  }

  public static File output(Module m, boolean test) {
    return new File(base(m), "out/" + (test ? "test" : "production") + "/" + m.getName());
  }

  public static List<File> jars(Module m) {
    File[] fs = new File(base(m), "lib").listFiles((d, n) -> n.endsWith(".jar"));
    if (fs == null) return List.of();
    Arrays.sort(fs);
    return Arrays.asList(fs);
  }

  /** Folders of the module that the IDE excludes: compiler output, and the build folders of Maven/Gradle. */
  public static List<File> excluded(Module m) {
    File b = base(m);
    List<File> out = new ArrayList<>(List.of(new File(b, "out")));
    if (new File(b, "pom.xml").exists()) out.add(new File(b, "target"));
    if (new File(b, "build.gradle").exists() || new File(b, "build.gradle.kts").exists()) out.add(new File(b, "build"));
    return out;
  }

  public static boolean under(String path, File dir) {
    String d = dir.getAbsolutePath().replace(File.separatorChar, '/');
    return path.equals(d) || path.startsWith(d + "/");
  }

  public static int jdkFeature() { return Runtime.version().feature(); }

  public static Sdk jdk() {
    String home = System.getProperty("java.home").replace(File.separatorChar, '/');
    String version = "java version \"" + System.getProperty("java.version") + "\"";
    return new Sdk() {
      @Override public String getName() { return String.valueOf(jdkFeature()); }
      @Override public String getHomePath() { return home; }
      @Override public String getVersionString() { return version; }
    };
  }

  /** The language level of a Java feature version (the highest known one not above it). */
  public static LanguageLevel languageLevel(int feature) {
    LanguageLevel best = null;
    for (LanguageLevel l : LanguageLevel.values()) {
      int f = l.toJavaVersion().feature;
      if (f <= feature && (best == null || f > best.toJavaVersion().feature)) best = l;
    }
    return best;
  }
}
