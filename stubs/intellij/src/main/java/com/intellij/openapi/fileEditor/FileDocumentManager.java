// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;
import standin.intellij.files.Docs;

/** One document per file, loaded once; saving writes it to disk and publishes a VFS content change. */
public class FileDocumentManager {
  private static final FileDocumentManager INSTANCE = new FileDocumentManager();

  private FileDocumentManager() {}

  public static FileDocumentManager getInstance() { return INSTANCE; }

  public Document getDocument(VirtualFile file) { return Docs.get(file); }
  public VirtualFile getFile(Document document) { return Docs.file(document); }
  public boolean isDocumentUnsaved(Document document) { return Docs.modified(document); }
  public void saveDocument(Document document) { Docs.save(document); }
  public void saveAllDocuments() { Docs.saveAll(); }
}
