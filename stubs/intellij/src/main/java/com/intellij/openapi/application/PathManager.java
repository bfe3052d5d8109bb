// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.application;

import java.io.File;
import standin.intellij.host.Host;

/** IDE folders, all under the stand-in's data folder. */
public class PathManager {
  public static String getPluginsPath() { return dir("plugins"); }

  private static String dir(String name) {
    File f = new File(Host.dataDir(), name);
    f.mkdirs();
    return f.getAbsolutePath();
  }
}
