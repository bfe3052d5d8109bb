// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.editor;

public interface EditorSettings {
  void setLineMarkerAreaShown(boolean shown);
  boolean isLineMarkerAreaShown();
  void setGutterIconsShown(boolean shown);
  boolean isGutterIconsShown();
}
