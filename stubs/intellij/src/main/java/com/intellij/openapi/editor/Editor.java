// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.markup.MarkupModel;
import java.awt.Point;
import javax.swing.JComponent;

public interface Editor {
  Document getDocument();
  JComponent getComponent();
  boolean isDisposed();
  CaretModel getCaretModel();
  ScrollingModel getScrollingModel();
  EditorSettings getSettings();
  MarkupModel getMarkupModel();
  LogicalPosition offsetToLogicalPosition(int offset);
  int logicalPositionToOffset(LogicalPosition pos);
  Point logicalPositionToXY(LogicalPosition pos);
  LogicalPosition xyToLogicalPosition(Point p);
}
