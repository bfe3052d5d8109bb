// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.compiler;

public enum CompilerMessageCategory { ERROR, WARNING, INFORMATION, STATISTICS }
