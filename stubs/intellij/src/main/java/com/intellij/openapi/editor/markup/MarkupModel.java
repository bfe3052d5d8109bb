// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.editor.markup;

public interface MarkupModel {
  RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes textAttributes, HighlighterTargetArea targetArea);
  void removeHighlighter(RangeHighlighter highlighter);
  void removeAllHighlighters();
  RangeHighlighter[] getAllHighlighters();
}
