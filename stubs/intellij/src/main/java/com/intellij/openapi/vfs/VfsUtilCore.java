// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.vfs;

public class VfsUtilCore {
  /** "file:///a/b" gives "/a/b"; null gives "". */
  public static String urlToPath(String url) {
    if (url == null) return "";
    int i = url.indexOf("://");
    return i < 0 ? url : url.substring(i + 3);
  }
}
