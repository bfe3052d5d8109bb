// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileEditor.FileEditor;
import standin.intellij.files.TextEditorImpl;

public final class EditorUtil {
  private EditorUtil() {}

  public static EditorEx getEditorEx(FileEditor fileEditor) {
    return fileEditor instanceof TextEditorImpl t ? t.getEditor() : null;
  }
}
