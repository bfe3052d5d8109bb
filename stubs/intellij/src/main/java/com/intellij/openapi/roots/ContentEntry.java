// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.jps.model.java.JavaSourceRootType;
import standin.intellij.host.Layout;

/** The module folder with its (existing) source and test roots. */
public class ContentEntry {
  private final Module module;

  ContentEntry(Module module) { this.module = module; }

  public VirtualFile getFile() { return LocalFileSystem.getInstance().findFileByIoFile(Layout.base(module)); }

  public List<SourceFolder> getSourceFolders(JavaSourceRootType type) {
    List<SourceFolder> out = new ArrayList<>();
    for (File f : Layout.roots(module, !type.isForTests(), type.isForTests())) out.add(new SourceFolder(f, type.isForTests()));
    return out;
  }
}
