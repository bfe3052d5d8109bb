// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution.testframework.sm.runner;

public class SMTRunnerEventsAdapter implements SMTRunnerEventsListener {
  @Override public void onTestingStarted(SMTestProxy.SMRootTestProxy testsRoot) {}
  @Override public void onTestingFinished(SMTestProxy.SMRootTestProxy testsRoot) {}
  @Override public void onTestStarted(SMTestProxy test) {}
  @Override public void onTestFinished(SMTestProxy test) {}
  @Override public void onTestFailed(SMTestProxy test) {}
  @Override public void onTestIgnored(SMTestProxy test) {}
  @Override public void onSuiteTreeNodeAdded(SMTestProxy testProxy) {}
}
