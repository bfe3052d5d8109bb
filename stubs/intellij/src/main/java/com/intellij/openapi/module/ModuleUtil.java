// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class ModuleUtil extends ModuleUtilCore {
  public static Module findModuleForFile(VirtualFile file, Project project) { return ModuleUtilCore.findModuleForFile(file, project); }
}
