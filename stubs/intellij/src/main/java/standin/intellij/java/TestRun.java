// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsListener;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.openapi.project.Project;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import javax.swing.SwingUtilities;

/** Turns the event lines of a TestMain child into SMTestProxy events on the project's bus (in order, on the EDT). */
final class TestRun {
  private final Project project;
  private final TextConsole console;
  private final SMTestProxy.SMRootTestProxy root = new SMTestProxy.SMRootTestProxy();
  private final Map<String, SMTestProxy> tests = new HashMap<>(), suites = new HashMap<>();
  private boolean started;
  private int passed, failed, ignored;

  TestRun(Project project, TextConsole console) { this.project = project; this.console = console; }

  private void publish(Consumer<SMTRunnerEventsListener> event) {
    SwingUtilities.invokeLater(() -> { if (!project.isDisposed()) event.accept(project.getMessageBus().syncPublisher(SMTRunnerEventsListener.TEST_STATUS)); });
  }

  private static String text(String b64) { return new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8); }

  private void begin() {
    if (started) return;
    started = true;
    root.setStarted();
    publish(l -> l.onTestingStarted(root));
  }

  synchronized void line(String line) {
    String[] f = line.split("\t", -1);
    begin();
    SMTestProxy t = f.length > 2 ? tests.get(text(f[2])) : null;
    switch (f[1]) {
      case "start" -> {
        String cls = f[3], method = f[4];
        SMTestProxy suite = suites.computeIfAbsent(cls, c -> {
          SMTestProxy s = new SMTestProxy(c.substring(c.lastIndexOf('.') + 1), true, "java:suite://" + c);
          root.addChild(s);
          s.setStarted();
          publish(l -> l.onSuiteTreeNodeAdded(s));
          return s;
        });
        SMTestProxy test = new SMTestProxy(text(f[5]), false, "java:test://" + cls + "/" + method);
        suite.addChild(test);
        tests.put(text(f[2]), test);
        test.setStarted();
        publish(l -> l.onSuiteTreeNodeAdded(test));
        publish(l -> l.onTestStarted(test));
      }
      case "ok" -> {
        if (t == null) return;
        t.setDuration(Long.parseLong(f[3]));
        t.setFinished();
        passed++;
        console.print("PASSED  " + t.getLocationUrl() + " (" + f[3] + " ms)\n");
        publish(l -> l.onTestFinished(t));
      }
      case "fail" -> {
        if (t == null) return;
        t.setDuration(Long.parseLong(f[3]));
        t.setTestFailed(text(f[4]), text(f[5]), false);
        failed++;
        console.print("FAILED  " + t.getLocationUrl() + "\n" + text(f[5]) + "\n");
        publish(l -> l.onTestFailed(t));
        publish(l -> l.onTestFinished(t));
      }
      case "skip" -> {
        if (t == null) return;
        t.setTestIgnored(text(f[3]), null);
        ignored++;
        console.print("IGNORED " + t.getLocationUrl() + " " + text(f[3]) + "\n");
        publish(l -> l.onTestIgnored(t));
        publish(l -> l.onTestFinished(t));
      }
      default -> { }
    }
  }

  /** The child ended: unfinished tests are terminated, the run is finished, then onFinished runs (on the EDT). */
  synchronized void end(int exitCode, Runnable onFinished) {
    begin();
    for (SMTestProxy t : tests.values()) if (t.isInProgress()) t.setTerminated();
    for (SMTestProxy s : suites.values()) s.setFinished();
    root.setFinished();
    console.print("\nTests: " + passed + " passed, " + failed + " failed, " + ignored + " ignored. Process finished with exit code " + exitCode + "\n");
    publish(l -> l.onTestingFinished(root));
    if (onFinished != null) SwingUtilities.invokeLater(onFinished);
  }
}
