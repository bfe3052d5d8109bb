// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.vfs;

import java.io.File;
import standin.intellij.files.Vfs;

public class LocalFileSystem {
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();

  private LocalFileSystem() {}

  public static LocalFileSystem getInstance() { return INSTANCE; }

  public VirtualFile findFileByPath(String path) { return path == null ? null : Vfs.find(new File(path).toPath(), false); }

  public VirtualFile findFileByIoFile(File file) { return Vfs.find(file.toPath(), false); }

  public VirtualFile refreshAndFindFileByIoFile(File file) { return Vfs.find(file.toPath(), true); }
}
