// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.util.io;

public final class FileUtil {
  private FileUtil() {}

  public static String toSystemIndependentName(String path) { return path.replace('\\', '/'); }
}
