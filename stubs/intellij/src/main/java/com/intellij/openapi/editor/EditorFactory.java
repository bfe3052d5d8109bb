// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import standin.intellij.files.EditorImpl;

public class EditorFactory {
  private static final EditorFactory INSTANCE = new EditorFactory();

  private EditorFactory() {}

  public static EditorFactory getInstance() { return INSTANCE; }

  public Editor createEditor(Document document, Project project, FileType fileType, boolean isViewer) {
    return new EditorImpl(document, project, isViewer);
  }

  /** The editors of a document not yet released (of that project, or of none). */
  public Editor[] getEditors(Document document, Project project) {
    return EditorImpl.ALL.stream().filter(e -> e.getDocument() == document && (project == null || e.project == null || e.project == project)).toArray(Editor[]::new);
  }

  public Editor[] getEditors(Document document) { return getEditors(document, null); }

  public void releaseEditor(Editor editor) { ((EditorImpl) editor).release(); }
}
