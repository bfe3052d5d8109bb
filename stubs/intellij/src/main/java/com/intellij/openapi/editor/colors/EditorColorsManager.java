// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.editor.colors;

import java.awt.Font;

public class EditorColorsManager {
  private static final EditorColorsManager INSTANCE = new EditorColorsManager();
  private static final EditorColorsScheme GLOBAL = () -> Font.MONOSPACED;

  private EditorColorsManager() {}

  public static EditorColorsManager getInstance() { return INSTANCE; }

  public EditorColorsScheme getGlobalScheme() { return GLOBAL; }
}
