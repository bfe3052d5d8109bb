// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.util.messages.Topic;

/** Test run events, published on the project's bus. */
public interface SMTRunnerEventsListener {
  Topic<SMTRunnerEventsListener> TEST_STATUS = new Topic<>("test status", SMTRunnerEventsListener.class);

  void onTestingStarted(SMTestProxy.SMRootTestProxy testsRoot);

  void onTestingFinished(SMTestProxy.SMRootTestProxy testsRoot);

  void onTestStarted(SMTestProxy test);

  void onTestFinished(SMTestProxy test);

  void onTestFailed(SMTestProxy test);

  void onTestIgnored(SMTestProxy test);

  default void onSuiteTreeNodeAdded(SMTestProxy testProxy) {}
}
