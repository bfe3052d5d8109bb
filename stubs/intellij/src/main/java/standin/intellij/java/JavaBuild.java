// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.intellij.openapi.compiler.CompileContext;
import com.intellij.openapi.compiler.CompilerMessage;
import com.intellij.openapi.compiler.CompilerMessageCategory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import javax.swing.SwingUtilities;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compiles a project's module with javax.tools: src/main/java into out/production/<module>, then src/test/java into
 * out/test/<module> (class path: the outputs and the lib jars); resources are copied along. Each build compiles into
 * empty folders, whose files then replace the outputs. Builds run one at a time.
 */
public final class JavaBuild {
  private static final Logger LOG = LoggerFactory.getLogger(JavaBuild.class);
  private static final ExecutorService BUILDS = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "java-build");
    t.setDaemon(true);
    return t;
  });

  private JavaBuild() {}

  /** Compiles the module's sources (and tests); returns success. */
  public static boolean compile(Project project, boolean includeTests) {
    return build(project, includeTests).getMessageCount(CompilerMessageCategory.ERROR) == 0;
  }

  /** Runs a job on the build thread. */
  public static void submit(Runnable job) { BUILDS.execute(job); }

  /** Saves the open documents, compiles, and returns the compiler's messages. */
  public static synchronized CompileContext build(Project project, boolean includeTests) {
    saveDocuments();
    Context c = new Context(project);
    if (step(project, false, c) && includeTests) step(project, true, c);
    LOG.info("Build of {}: {} errors, {} warnings", project.getName(),
      c.getMessageCount(CompilerMessageCategory.ERROR), c.getMessageCount(CompilerMessageCategory.WARNING));
    return c;
  }

  private static void saveDocuments() {
    Runnable save = () -> FileDocumentManager.getInstance().saveAllDocuments();
    try {
      if (SwingUtilities.isEventDispatchThread()) save.run(); else SwingUtilities.invokeAndWait(save);
    } catch (Exception e) { LOG.warn("cannot save documents: {}", e.toString()); }
  }

  private static boolean step(Project p, boolean test, Context c) {
    List<File> roots = Roots.roots(p, !test, test);
    File target = Roots.out(p, test);
    // Built beside the output folder, then moved over it: classes stay readable while a build runs.
    File out = new File(target.getParentFile(), "." + target.getName() + ".build");
    List<File> sources = new ArrayList<>();
    try {
      clean(out.toPath());
      Files.createDirectories(out.toPath());
      copy(new File(Roots.base(p), test ? "src/test/resources" : "src/main/resources").toPath(), out.toPath());
      for (File r : roots) try (Stream<Path> s = Files.walk(r.toPath())) {
        s.filter(f -> f.toString().endsWith(".java") && Files.isRegularFile(f)).sorted().forEach(f -> sources.add(f.toFile()));
      }
    } catch (IOException e) {
      c.add(CompilerMessageCategory.ERROR, "Cannot prepare " + out + ": " + e, null);
      return false;
    }
    try {
      return sources.isEmpty() || compile(p, test, c, roots, out, sources);
    } finally {
      try { publish(out.toPath(), target.toPath()); } catch (IOException e) { c.add(CompilerMessageCategory.ERROR, "Cannot write " + target + ": " + e, null); }
    }
  }

  private static boolean compile(Project p, boolean test, Context c, List<File> roots, File out, List<File> sources) {
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    if (javac == null) { c.add(CompilerMessageCategory.ERROR, "No Java compiler in " + System.getProperty("java.home"), null); return false; }
    List<String> cp = new ArrayList<>();
    if (test) cp.add(Roots.out(p, false).getPath());
    for (File j : Roots.jars(p)) cp.add(j.getPath());
    List<String> options = new ArrayList<>(List.of("-d", out.getPath(), "-encoding", "UTF-8", "-g", "-implicit:none",
      "-sourcepath", String.join(File.pathSeparator, roots.stream().map(File::getPath).toList())));
    if (!cp.isEmpty()) options.addAll(List.of("-classpath", String.join(File.pathSeparator, cp)));
    DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
    StringWriter other = new StringWriter();
    boolean ok;
    try (StandardJavaFileManager fm = javac.getStandardFileManager(diagnostics, Locale.getDefault(), StandardCharsets.UTF_8)) {
      ok = javac.getTask(other, fm, diagnostics, options, null, fm.getJavaFileObjectsFromFiles(sources)).call();
    } catch (Exception e) {
      c.add(CompilerMessageCategory.ERROR, "javac failed: " + e, null);
      return false;
    }
    for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics()) {
      CompilerMessageCategory cat = switch (d.getKind()) {
        case ERROR -> CompilerMessageCategory.ERROR;
        case WARNING, MANDATORY_WARNING -> CompilerMessageCategory.WARNING;
        default -> CompilerMessageCategory.INFORMATION;
      };
      File src = d.getSource() == null ? null : new File(d.getSource().toUri());
      c.add(cat, d.getMessage(Locale.getDefault()), src);
      LOG.info("{} {}:{}: {}", cat, src == null ? "" : src.getPath(), d.getLineNumber(), d.getMessage(Locale.getDefault()));
    }
    if (!other.toString().isBlank()) LOG.info("javac: {}", other.toString().trim());
    if (!ok && c.getMessageCount(CompilerMessageCategory.ERROR) == 0) c.add(CompilerMessageCategory.ERROR, "Compilation failed", null);
    return ok;
  }

  /** Moves the build's files over the output folder, drops what the build no longer produced, and removes the build folder. */
  private static void publish(Path build, Path out) throws IOException {
    Set<Path> produced = new HashSet<>();
    try (Stream<Path> s = Files.walk(build)) {
      for (Path f : s.toList()) {
        Path rel = build.relativize(f), t = out.resolve(rel.toString());
        produced.add(rel);
        if (Files.isDirectory(f)) Files.createDirectories(t); else Files.move(f, t, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
      }
    }
    try (Stream<Path> s = Files.walk(out)) {
      for (Path f : s.sorted(Comparator.reverseOrder()).toList()) if (!produced.contains(out.relativize(f))) Files.delete(f);
    }
    clean(build);
    Files.delete(build);
  }

  private static void clean(Path dir) throws IOException {
    if (!Files.exists(dir)) return;
    try (Stream<Path> s = Files.walk(dir)) {
      for (Path f : s.sorted(Comparator.reverseOrder()).toList()) if (!f.equals(dir)) Files.delete(f);
    }
  }

  private static void copy(Path from, Path to) throws IOException {
    if (!Files.isDirectory(from)) return;
    try (Stream<Path> s = Files.walk(from)) {
      for (Path f : s.toList()) {
        Path t = to.resolve(from.relativize(f).toString());
        if (Files.isDirectory(f)) Files.createDirectories(t); else Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /** The messages of one build. */
  private static final class Context implements CompileContext {
    private final Project project;
    private final List<CompilerMessage> messages = new ArrayList<>();

    Context(Project project) { this.project = project; }

    void add(CompilerMessageCategory category, String text, File file) {
      VirtualFile vf = file == null ? null : Roots.vf(file);
      // Each message keeps only its category, text and file, so a diagnostic's line number reaches
      // just the log, unlike IntelliJ, whose compiler messages also carry a navigatable position
      // in the file.
      messages.add(new CompilerMessage() {
        @Override public CompilerMessageCategory getCategory() { return category; }
        @Override public String getMessage() { return text; }
        @Override public VirtualFile getVirtualFile() { return vf; }
        @Override public String toString() { return category + " " + (vf == null ? "" : vf.getName() + ": ") + text; }
      });
    }

    @Override public CompilerMessage[] getMessages(CompilerMessageCategory category) {
      return messages.stream().filter(m -> m.getCategory() == category).toArray(CompilerMessage[]::new);
    }

    @Override public int getMessageCount(CompilerMessageCategory category) { return getMessages(category).length; }

    @Override public Project getProject() { return project; }
  }
}
