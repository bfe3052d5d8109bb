// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.util.Key;

public interface RangeHighlighter {
  int getStartOffset();
  int getEndOffset();
  GutterIconRenderer getGutterIconRenderer();
  void setGutterIconRenderer(GutterIconRenderer renderer);
  <T> T getUserData(Key<T> key);
  <T> void putUserData(Key<T> key, T value);
}
