// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.compiler;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import javax.swing.SwingUtilities;
import standin.intellij.java.JavaBuild;
import standin.intellij.java.PerProject;

public abstract class CompilerManager {
  public static CompilerManager getInstance(Project project) {
    return PerProject.get(project, CompilerManager.class, p -> new CompilerManager() {
      @Override public void compile(VirtualFile[] files, CompileStatusNotification callback) {
        JavaBuild.submit(() -> {
          CompileContext c = JavaBuild.build(p, true);
          if (callback != null) SwingUtilities.invokeLater(() -> callback.finished(false,
            c.getMessageCount(CompilerMessageCategory.ERROR), c.getMessageCount(CompilerMessageCategory.WARNING), c));
        });
      }
    });
  }

  /** Compiles the module the files belong to (the whole module: main and test sources), in the background; the callback runs on the EDT. */
  public abstract void compile(VirtualFile[] files, CompileStatusNotification callback);
}
