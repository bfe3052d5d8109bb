// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.vfs.VirtualFile;
import java.io.IOException;
import java.io.UncheckedIOException;
import standin.intellij.files.Docs;

public final class LoadTextUtil {
  private LoadTextUtil() {}

  /** The file's content on disk, decoded as UTF-8, with line separators converted to "\n". */
  public static CharSequence loadText(VirtualFile file) {
    try { return Docs.decode(file.contentsToByteArray()); }
    catch (IOException e) { throw new UncheckedIOException(e); }
  }
}
