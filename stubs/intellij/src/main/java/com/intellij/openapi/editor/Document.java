// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.editor;

public interface Document {
  String getText();
  int getTextLength();
  int getLineCount();
  int getLineNumber(int offset);
  int getLineStartOffset(int line);
  int getLineEndOffset(int line);
  void setText(CharSequence text);
  long getModificationStamp();
}
