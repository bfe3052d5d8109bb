// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.util;

public class TextRange {
  private final int start, end;

  public TextRange(int startOffset, int endOffset) { start = startOffset; end = endOffset; }

  public int getStartOffset() { return start; }
  public int getEndOffset() { return end; }

  @Override public boolean equals(Object o) { return o instanceof TextRange r && r.start == start && r.end == end; }
  @Override public int hashCode() { return 31 * start + end; }
  @Override public String toString() { return "(" + start + "," + end + ")"; }
}
