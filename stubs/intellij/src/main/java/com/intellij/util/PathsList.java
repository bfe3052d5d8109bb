// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PathsList {
  private final List<String> paths = new ArrayList<>();

  public PathsList() {}

  public void add(String path) { if (!paths.contains(path)) paths.add(path); }

  public List<String> getPathList() { return new ArrayList<>(paths); }

  public String getPathsString() { return String.join(File.pathSeparator, paths); }
}
