// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionResult;
import com.intellij.openapi.project.Project;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.slf4j.LoggerFactory;
import standin.intellij.host.Host;

/**
 * Runs compiled tests in a child JVM with the JUnit Platform launcher (TestMain). Class path: the test and main
 * outputs, the project's lib jars, and the JUnit Platform, Jupiter and Vintage jars of the stand-in's own class path
 * (those go first unless the project's jars bring their own platform launcher).
 */
public final class TestLauncher {
  private static final String[] JUNIT = {"org/junit/platform/launcher/core/LauncherFactory.class", "org/junit/platform/engine/TestEngine.class",
    "org/junit/platform/commons/util/ReflectionUtils.class", "org/opentest4j/AssertionFailedError.class", "org/apiguardian/api/API.class",
    "org/junit/jupiter/engine/JupiterTestEngine.class", "org/junit/jupiter/api/Test.class", "org/junit/vintage/engine/VintageTestEngine.class"};
  private static final String[] JUNIT4 = {"junit/framework/TestCase.class", "org/hamcrest/Matcher.class"};

  private TestLauncher() {}

  /** Runs those test classes; events go to SMTRunnerEventsListener.TEST_STATUS on the project's bus, then onFinished runs. */
  public static void run(Project project, List<String> testClassFqns, Runnable onFinished) { start(project, testClassFqns, "Tests", onFinished); }

  /** Starts a run of "Class" / "Class#method" selectors; the result's process handler controls the child JVM. */
  public static ExecutionResult start(Project project, List<String> selectors, String name, Runnable onFinished) {
    TextConsole console = new TextConsole();
    TestRun run = new TestRun(project, console);
    Process p;
    try {
      List<String> cmd = command(project, selectors);
      LoggerFactory.getLogger(TestLauncher.class).info("{}: {}", name, String.join(" ", cmd));
      p = new ProcessBuilder(cmd).directory(Roots.base(project)).start();
    } catch (Exception e) {
      console.print("Cannot start the tests: " + e + "\n");
      run.end(-1, onFinished);
      return new DefaultExecutionResult(console, null);
    }
    JvmProcessHandler handler = new JvmProcessHandler(p);
    Thread err = pump(p.getErrorStream(), l -> console.print(l + "\n"));
    pump(p.getInputStream(), l -> { if (l.startsWith("##ixs\t")) run.line(l); else console.print(l + "\n"); }, () -> {
      int code;
      try { err.join(); code = p.waitFor(); } catch (InterruptedException e) { code = -1; }
      handler.finished();
      run.end(code, onFinished);
    });
    return new DefaultExecutionResult(console, handler);
  }

  private static Thread pump(InputStream in, Consumer<String> lines) { return pump(in, lines, null); }

  private static Thread pump(InputStream in, Consumer<String> lines, Runnable atEnd) {
    Thread t = new Thread(() -> {
      try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
        for (String l; (l = r.readLine()) != null; ) lines.accept(l);
      } catch (Exception ignored) { }
      if (atEnd != null) atEnd.run();
    }, "test-run-output");
    t.setDaemon(true);
    t.start();
    return t;
  }

  static List<String> command(Project project, List<String> selectors) throws Exception {
    List<File> libs = Roots.jars(project);
    boolean libPlatform = has(libs, JUNIT[0]);
    List<String> ours = new ArrayList<>(), tail = new ArrayList<>();
    for (String m : JUNIT) if (!(libPlatform && has(libs, m))) add(ours, m);
    for (String m : JUNIT4) if (!has(libs, m)) add(tail, m);
    List<String> cp = new ArrayList<>(List.of(Roots.out(project, true).getPath(), Roots.out(project, false).getPath()));
    if (!libPlatform) cp.addAll(ours);
    for (File j : libs) cp.add(j.getPath());
    if (libPlatform) cp.addAll(ours);
    cp.addAll(tail);
    cp.add(mainDir().getPath());
    List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(), "-ea",
      "-Dfile.encoding=UTF-8", "-cp", String.join(File.pathSeparator, cp.stream().distinct().toList()), TestMain.class.getName()));
    cmd.addAll(selectors);
    return cmd;
  }

  private static boolean has(List<File> jars, String entry) {
    for (File j : jars) if (Classpath.entries(j).contains(entry)) return true;
    return false;
  }

  /** Adds the jar (or class folder) of the stand-in's own class path that holds the entry. */
  private static void add(List<String> cp, String entry) throws Exception {
    URL u = TestLauncher.class.getClassLoader().getResource(entry);
    if (u == null) return;
    String s = u.toString();
    if (s.startsWith("jar:")) cp.add(new File(new URL(s.substring(4, s.indexOf("!/"))).toURI()).getPath());
    else if (s.startsWith("file:")) cp.add(new File(new URL(s.substring(0, s.length() - entry.length())).toURI()).getPath());
  }

  /** A folder holding only TestMain.class, for the child's class path. */
  private static synchronized File mainDir() throws Exception {
    String entry = TestMain.class.getName().replace('.', '/') + ".class";
    File dir = new File(Host.dataDir(), "test-main"), f = new File(dir, entry);
    try (InputStream in = TestMain.class.getClassLoader().getResourceAsStream(entry)) {
      byte[] b = in.readAllBytes();
      if (!f.isFile() || !java.util.Arrays.equals(Files.readAllBytes(f.toPath()), b)) {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b);
      }
    }
    return dir;
  }
}
