// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class VFileEvent {
  public abstract VirtualFile getFile();

  public String getPath() { VirtualFile f = getFile(); return f == null ? null : f.getPath(); }
}
