// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.util;

import java.util.Locale;

public final class SystemInfo {
  private static final String OS = System.getProperty("os.name").toLowerCase(Locale.ROOT);
  public static final String OS_ARCH = System.getProperty("os.arch");
  public static final boolean isWindows = OS.startsWith("windows");
  public static final boolean isMac = OS.startsWith("mac");
  public static final boolean isLinux = OS.startsWith("linux");

  private SystemInfo() {}
}
