// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;
import java.awt.event.MouseEvent;
import java.util.EventObject;

public class EditorMouseEvent extends EventObject {
  private final MouseEvent mouseEvent;

  public EditorMouseEvent(Editor editor, MouseEvent mouseEvent) { super(editor); this.mouseEvent = mouseEvent; }

  public Editor getEditor() { return (Editor) getSource(); }
  public MouseEvent getMouseEvent() { return mouseEvent; }
}
