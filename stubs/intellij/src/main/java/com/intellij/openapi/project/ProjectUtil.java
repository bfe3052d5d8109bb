// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.project;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import java.io.File;

public class ProjectUtil {
  public static Module[] getModules(Project project) { return ModuleManager.getInstance(project).getModules(); }

  public static VirtualFile guessProjectDir(Project project) {
    return LocalFileSystem.getInstance().findFileByIoFile(new File(project.getBasePath()));
  }
}
