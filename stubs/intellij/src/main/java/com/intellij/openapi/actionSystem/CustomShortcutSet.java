// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public final class CustomShortcutSet implements ShortcutSet {
  private final KeyStroke[] keyStrokes;

  public CustomShortcutSet(KeyStroke... keyStrokes) { this.keyStrokes = keyStrokes.clone(); }

  @Override public KeyStroke[] getKeyStrokes() { return keyStrokes.clone(); }
}
