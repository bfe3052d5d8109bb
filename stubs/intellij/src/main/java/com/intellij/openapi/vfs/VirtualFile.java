// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.vfs;

import java.io.IOException;

/**
 * Unlike IntelliJ, setBinaryContent and rename here throw IOException unless a subclass overrides
 * them.
 */
public abstract class VirtualFile {
  public abstract String getName();
  public abstract String getPath();
  public abstract boolean isDirectory();
  public abstract boolean isValid();
  public abstract VirtualFile getParent();
  public abstract long getModificationStamp();
  public abstract byte[] contentsToByteArray() throws IOException;

  public boolean exists() { return isValid(); }

  public void setBinaryContent(byte[] content) throws IOException { throw new IOException("read-only: " + getPath()); }

  public void rename(Object requestor, String newName) throws IOException { throw new IOException("cannot rename " + getPath()); }

  @Override public String toString() { return "VirtualFile: " + getPath(); }
}
