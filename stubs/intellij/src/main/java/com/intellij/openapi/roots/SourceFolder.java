// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import java.io.File;

public class SourceFolder {
  private final File dir;
  private final boolean test;

  SourceFolder(File dir, boolean test) { this.dir = dir; this.test = test; }

  public VirtualFile getFile() { return LocalFileSystem.getInstance().findFileByIoFile(dir); }

  public String getUrl() { return "file://" + dir.getAbsolutePath().replace(File.separatorChar, '/'); }

  public boolean isTestSource() { return test; }
}
