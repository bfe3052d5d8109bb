// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import java.io.File;
import java.util.List;
import standin.intellij.host.Layout;

/** The project model of the contract, seen from the Java side (one module per project). */
public final class Roots {
  private Roots() {}

  public static Module module(Project p) { return ModuleManager.getInstance(p).getModules()[0]; }

  public static List<File> roots(Project p, boolean main, boolean test) { return Layout.roots(module(p), main, test); }

  public static List<File> jars(Project p) { return Layout.jars(module(p)); }

  public static File out(Project p, boolean test) { return Layout.output(module(p), test); }

  public static File base(Project p) { return new File(p.getBasePath()); }

  public static String path(File f) { return f.getAbsolutePath().replace(File.separatorChar, '/'); }

  public static VirtualFile vf(File f) { return LocalFileSystem.getInstance().findFileByPath(path(f)); }

  /** The source root (main or test) that holds the path, or null. */
  public static File rootOf(Project p, String path) {
    for (File r : roots(p, true, true)) if (Layout.under(path, r)) return r;
    return null;
  }
}
