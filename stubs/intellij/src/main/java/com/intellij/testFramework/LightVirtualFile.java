// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.testFramework;

import com.intellij.ide.highlighter.JavaFileType;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** A file that lives in memory only: name, type and text. */
public class LightVirtualFile extends VirtualFile {
  private String name;
  private final FileType fileType;
  private CharSequence content;
  private boolean writable = true;
  private long stamp = System.nanoTime();

  public LightVirtualFile(String name, CharSequence content) { this(name, (FileType) null, content); }

  public LightVirtualFile(String name, FileType fileType, CharSequence content) {
    this.name = name; this.fileType = fileType; this.content = content;
  }

  public LightVirtualFile(String name, Language language, CharSequence content) {
    this(name, language != null && "JAVA".equals(language.getID()) ? JavaFileType.INSTANCE : null, content);
  }

  public FileType getFileType() {
    // Without a type given, only a name ending in .java gets a type and any other name gives null,
    // whereas the platform picks a registered type from the name.
    return fileType != null ? fileType : name.endsWith("." + JavaFileType.DEFAULT_EXTENSION) ? JavaFileType.INSTANCE : null;
  }

  public CharSequence getContent() { return content; }

  /**
   * The requestor and fireEvent are ignored and no listener is told of the change, unlike the
   * platform, which sends a contents-changed event when fireEvent is true.
   */
  public synchronized void setContent(Object requestor, CharSequence content, boolean fireEvent) { this.content = content; stamp++; }

  public boolean isWritable() { return writable; }

  public void setWritable(boolean writable) { this.writable = writable; }

  @Override public String getName() { return name; }
  @Override public String getPath() { return "/" + name; }
  @Override public boolean isDirectory() { return false; }
  @Override public boolean isValid() { return true; }
  @Override public VirtualFile getParent() { return null; }
  @Override public long getModificationStamp() { return stamp; }
  @Override public byte[] contentsToByteArray() { return content.toString().getBytes(StandardCharsets.UTF_8); }

  @Override public void setBinaryContent(byte[] bytes) throws IOException {
    if (!writable) throw new IOException("read-only: " + name);
    setContent(this, new String(bytes, StandardCharsets.UTF_8), true);
  }

  @Override public void rename(Object requestor, String newName) throws IOException {
    if (!writable) throw new IOException("read-only: " + name);
    name = newName;
  }

  @Override public String toString() { return "LightVirtualFile: " + getPath(); }
}
