// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.compiler;

import com.intellij.openapi.vfs.VirtualFile;

public interface CompilerMessage {
  CompilerMessageCategory getCategory();

  String getMessage();

  VirtualFile getVirtualFile();
}
