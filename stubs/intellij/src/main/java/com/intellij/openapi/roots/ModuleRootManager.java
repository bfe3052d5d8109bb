// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import standin.intellij.host.Layout;

public class ModuleRootManager {
  private final Module module;

  private ModuleRootManager(Module module) { this.module = module; }

  /**
   * This stub builds a new manager on each call, unlike IntelliJ, which keeps one per module.
   */
  public static ModuleRootManager getInstance(Module module) { return new ModuleRootManager(module); }

  public ContentEntry[] getContentEntries() { return new ContentEntry[]{new ContentEntry(module)}; }

  public VirtualFile[] getSourceRoots() {
    List<VirtualFile> out = new ArrayList<>();
    for (File f : Layout.roots(module, true, true)) {
      VirtualFile vf = LocalFileSystem.getInstance().findFileByIoFile(f);
      if (vf != null) out.add(vf);
    }
    return out.toArray(new VirtualFile[0]);
  }

  public OrderEnumerator orderEntries() { return OrderEnumerator.orderEntries(module); }

  public Sdk getSdk() { return Layout.jdk(); }
}
