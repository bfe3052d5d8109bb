// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.engine.FilterResult;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.engine.support.descriptor.MethodSource;
import org.junit.platform.launcher.PostDiscoveryFilter;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.TestPlan;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;

/**
 * Main class of the child JVM that runs tests with the JUnit Platform launcher. Arguments: "Class" or "Class#method".
 * Standard output carries only event lines ("##ixs" + tab-separated fields, free text in base64); the tests'
 * own System.out goes to standard error. It is copied alone onto the child's class path: no nested or synthetic classes.
 */
public final class TestMain implements TestExecutionListener {
  private final PrintStream events;
  private final Map<String, Long> started = new HashMap<>();
  private TestPlan plan;

  private TestMain(PrintStream events) { this.events = events; }

  public static void main(String[] args) {
    PrintStream events = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    System.setOut(System.err);
    Map<String, Set<String>> methods = new HashMap<>();
    List<DiscoverySelector> selectors = new ArrayList<>();
    for (String a : args) {
      int i = a.indexOf('#');
      String cls = i < 0 ? a : a.substring(0, i);
      if (!methods.containsKey(cls)) selectors.add(DiscoverySelectors.selectClass(cls));
      Set<String> ms = methods.computeIfAbsent(cls, k -> new HashSet<>());
      ms.add(i < 0 ? "*" : a.substring(i + 1));
    }
    PostDiscoveryFilter filter = d -> {
      if (!(d.getSource().orElse(null) instanceof MethodSource m)) return FilterResult.included("not a method");
      Set<String> ms = methods.get(m.getClassName());
      return ms == null || ms.contains("*") || ms.contains(m.getMethodName()) ? FilterResult.included("selected") : FilterResult.excluded("not selected");
    };
    TestMain main = new TestMain(events);
    try {
      if (!selectors.isEmpty()) LauncherFactory.create().execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors).filters(filter).build(), main);
    } catch (Throwable t) {
      t.printStackTrace();
    }
    main.emit("done");
    System.exit(0);
  }

  private synchronized void emit(String... fields) { events.println("##ixs\t" + String.join("\t", fields)); }

  private static String b64(String s) { return Base64.getEncoder().encodeToString((s == null ? "" : s).getBytes(StandardCharsets.UTF_8)); }

  /** "class\tmethod" of a test: from its own method source, else from the nearest ancestor's. */
  private String where(TestIdentifier id) {
    for (Optional<TestIdentifier> t = Optional.of(id); t.isPresent(); t = plan.getParent(t.get()))
      if (t.get().getSource().orElse(null) instanceof MethodSource m) return m.getClassName() + "\t" + m.getMethodName();
    return "\t" + id.getDisplayName();
  }

  private void start(TestIdentifier id) {
    started.put(id.getUniqueId(), System.nanoTime());
    emit("start", b64(id.getUniqueId()), where(id), b64(id.getDisplayName()));
  }

  private String millis(TestIdentifier id) {
    Long t = started.get(id.getUniqueId());
    return String.valueOf(t == null ? 0 : (System.nanoTime() - t) / 1_000_000);
  }

  @Override public void testPlanExecutionStarted(TestPlan testPlan) { plan = testPlan; emit("run"); }

  @Override public void executionStarted(TestIdentifier id) { if (id.isTest()) start(id); }

  @Override public void executionSkipped(TestIdentifier id, String reason) {
    List<TestIdentifier> tests = new ArrayList<>();
    if (id.isTest()) tests.add(id);
    for (TestIdentifier d : plan.getDescendants(id)) if (d.isTest()) tests.add(d);
    for (TestIdentifier t : tests) { start(t); emit("skip", b64(t.getUniqueId()), b64(reason)); }
  }

  @Override public void executionFinished(TestIdentifier id, TestExecutionResult result) {
    String message = result.getThrowable().map(Throwable::toString).orElse("");
    String trace = result.getThrowable().map(TestMain::trace).orElse("");
    if (id.isTest()) {
      TestExecutionResult.Status st = result.getStatus();
      if (st == TestExecutionResult.Status.SUCCESSFUL) emit("ok", b64(id.getUniqueId()), millis(id));
      else if (st == TestExecutionResult.Status.ABORTED) emit("skip", b64(id.getUniqueId()), b64(message));
      else emit("fail", b64(id.getUniqueId()), millis(id), b64(message), b64(trace));
    } else if (result.getStatus() == TestExecutionResult.Status.FAILED) {
      for (TestIdentifier d : plan.getDescendants(id)) if (d.isTest() && !started.containsKey(d.getUniqueId())) {
        start(d);
        emit("fail", b64(d.getUniqueId()), "0", b64(message), b64(trace));
      }
    }
  }

  private static String trace(Throwable t) {
    java.io.StringWriter w = new java.io.StringWriter();
    t.printStackTrace(new java.io.PrintWriter(w));
    return w.toString();
  }
}
