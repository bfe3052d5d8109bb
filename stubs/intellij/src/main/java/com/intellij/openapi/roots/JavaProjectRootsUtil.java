// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** Generated-source roots are those whose path has a "generated" folder (generated-sources, generated-test-sources, generated). */
public class JavaProjectRootsUtil {
  public static boolean isForGeneratedSources(SourceFolder folder) { return generated(folder.getUrl()); }

  public static boolean isInGeneratedCode(VirtualFile file, Project project) { return generated(file.getPath()); }

  private static boolean generated(String path) { return path.matches(".*/generated(-[a-z-]+)?/.*") || path.matches(".*/generated(-[a-z-]+)?"); }
}
