// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  void setText(String text);
  String getText();
  void setText2(String text);
  String getText2();
  void setFraction(double fraction);
  double getFraction();
  void setIndeterminate(boolean indeterminate);
  boolean isIndeterminate();
  void cancel();
  boolean isCanceled();
  void checkCanceled();
  boolean isRunning();
}
