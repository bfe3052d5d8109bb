// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.util.text;

import java.util.Locale;

public final class StringUtil {
  private StringUtil() {}

  public static String capitalize(String s) {
    return s == null || s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  public static boolean containsIgnoreCase(String where, String what) {
    return where != null && where.toLowerCase(Locale.ROOT).contains(what.toLowerCase(Locale.ROOT));
  }

  public static String nullize(String s) { return s == null || s.isEmpty() ? null : s; }
}
