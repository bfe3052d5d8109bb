// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.terminal;

import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;

public class TerminalUiSettingsManager {
  private static final TerminalUiSettingsManager INSTANCE = new TerminalUiSettingsManager();

  public static TerminalUiSettingsManager getInstance() { return INSTANCE; }

  /** The terminal uses the global editor scheme. */
  public EditorColorsScheme getEditorColorsScheme() { return EditorColorsManager.getInstance().getGlobalScheme(); }
}
