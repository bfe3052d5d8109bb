// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import java.util.Set;

public class ModuleUtilCore {
  public static Module findModuleForFile(VirtualFile file, Project project) {
    if (file == null) return null;
    for (Project p : project != null ? new Project[]{project} : ProjectManager.getInstance().getOpenProjects()) {
      String base = p.getBasePath();
      if (file.getPath().equals(base) || file.getPath().startsWith(base + "/")) return ModuleManager.getInstance(p).getModules()[0];
    }
    return null;
  }

  public static Module findModuleForPsiElement(PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile vf = file != null ? file.getVirtualFile() : element instanceof PsiDirectory ? ((PsiDirectory) element).getVirtualFile() : null;
    return findModuleForFile(vf, element.getProject());
  }

  /** The module and every module it depends on (a project has one module, without dependencies). */
  public static void collectModulesDependsOn(Module module, Set<Module> result) { result.add(module); }

  public static String getModuleDirPath(Module module) { return module.getProject().getBasePath(); }
}
