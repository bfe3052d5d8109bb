// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.compiler;

public interface CompileStatusNotification {
  void finished(boolean aborted, int errors, int warnings, CompileContext compileContext);
}
