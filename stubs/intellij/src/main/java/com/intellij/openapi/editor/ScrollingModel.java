// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.editor;

public interface ScrollingModel {
  void scrollTo(LogicalPosition pos, ScrollType scrollType);
}
