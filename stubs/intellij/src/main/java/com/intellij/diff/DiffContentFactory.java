// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.diff;

import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.contents.DocumentContent;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import standin.intellij.files.DocumentImpl;
import standin.intellij.java.DocContent;

public abstract class DiffContentFactory {
  private static final DiffContentFactory INSTANCE = new DiffContentFactory() {};

  public static DiffContentFactory getInstance() { return INSTANCE; }

  /** Read-only text. */
  public DocumentContent create(Project project, String text, FileType type) { return new DocContent(new DocumentImpl(text), false); }

  /** A file's text through its document; editable when the file is (a disk file, or a writable light file). */
  public DiffContent create(Project project, VirtualFile file) {
    return new DocContent(FileDocumentManager.getInstance().getDocument(file), !(file instanceof LightVirtualFile l) || l.isWritable());
  }
}
