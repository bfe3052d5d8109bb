// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.compiler;

import com.intellij.openapi.project.Project;

public interface CompileContext {
  CompilerMessage[] getMessages(CompilerMessageCategory category);

  int getMessageCount(CompilerMessageCategory category);

  Project getProject();
}
