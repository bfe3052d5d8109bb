// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution.testframework.sm.runner;

import java.util.ArrayList;
import java.util.List;

/** A node of a test run's tree (a suite or a test) and its state. */
public class SMTestProxy {
  private enum State { NOT_RUN, RUNNING, PASSED, FAILED, ERROR, IGNORED, TERMINATED }

  private final String name;
  private final boolean suite;
  private final String locationUrl;
  private SMTestProxy parent;
  private final List<SMTestProxy> children = new ArrayList<>();
  private volatile State state = State.NOT_RUN;
  private Long duration;
  private String errorMessage, stacktrace;

  public SMTestProxy(String testName, boolean isSuite, String locationUrl) {
    this.name = testName; this.suite = isSuite; this.locationUrl = locationUrl;
  }

  public String getName() { return name; }
  public boolean isSuite() { return suite; }
  public String getLocationUrl() { return locationUrl; }
  public SMTestProxy getParent() { return parent; }
  public synchronized List<SMTestProxy> getChildren() { return List.copyOf(children); }

  public List<SMTestProxy> getAllTests() {
    List<SMTestProxy> out = new ArrayList<>(List.of(this));
    for (SMTestProxy c : getChildren()) out.addAll(c.getAllTests());
    return out;
  }

  public synchronized void addChild(SMTestProxy child) { children.add(child); child.parent = this; }

  public void setStarted() { state = State.RUNNING; }

  /**
   * A finished suite becomes only PASSED or FAILED in this stub, while the platform gives empty
   * suites and suites of ignored tests states of their own.
   */
  public void setFinished() {
    if (state == State.RUNNING || state == State.NOT_RUN) state = suite && isDefect() ? State.FAILED : State.PASSED;
  }

  public void setTestFailed(String message, String stackTrace, boolean testError) {
    errorMessage = message; stacktrace = stackTrace; state = testError ? State.ERROR : State.FAILED;
  }

  public void setTestIgnored(String ignoreComment, String stackTrace) { errorMessage = ignoreComment; stacktrace = stackTrace; state = State.IGNORED; }

  /** Stops a test (or every unfinished test of a suite) that is still running. */
  public void setTerminated() {
    for (SMTestProxy c : getChildren()) c.setTerminated();
    if (state == State.RUNNING || state == State.NOT_RUN && suite) state = State.TERMINATED;
  }

  public void setDuration(long millis) { duration = millis; }
  public Long getDuration() { return duration; }
  public String getErrorMessage() { return errorMessage; }
  public String getStacktrace() { return stacktrace; }
  public boolean isInProgress() { return state == State.RUNNING; }
  public boolean isIgnored() { return state == State.IGNORED; }

  public boolean isPassed() {
    if (!suite) return state == State.PASSED;
    for (SMTestProxy c : getChildren()) if (c.isDefect()) return false;
    return state == State.PASSED;
  }

  public boolean isDefect() {
    if (state == State.FAILED || state == State.ERROR || state == State.TERMINATED) return true;
    for (SMTestProxy c : getChildren()) if (c.isDefect()) return true;
    return false;
  }

  @Override public String toString() { return "SMTestProxy(" + name + ", " + state + ")"; }

  public static class SMRootTestProxy extends SMTestProxy {
    public SMRootTestProxy() { super("[root]", true, null); }
  }
}
