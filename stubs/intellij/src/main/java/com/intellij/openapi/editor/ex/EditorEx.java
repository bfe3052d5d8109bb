// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.EditorMouseMotionListener;
import java.beans.PropertyChangeListener;

public interface EditorEx extends Editor {
  @Override MarkupModelEx getMarkupModel();
  void addEditorMouseMotionListener(EditorMouseMotionListener listener);
  void removeEditorMouseMotionListener(EditorMouseMotionListener listener);
  void addPropertyChangeListener(PropertyChangeListener listener);
  void setHorizontalScrollbarVisible(boolean visible);
  void setVerticalScrollbarVisible(boolean visible);
}
