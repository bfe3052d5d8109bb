// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.editor.markup;

import java.awt.Color;

public class TextAttributes {
  private Color foregroundColor, backgroundColor, effectColor;
  private EffectType effectType;
  private int fontType;

  public Color getForegroundColor() { return foregroundColor; }
  public void setForegroundColor(Color c) { foregroundColor = c; }
  public Color getBackgroundColor() { return backgroundColor; }
  public void setBackgroundColor(Color c) { backgroundColor = c; }
  public Color getEffectColor() { return effectColor; }
  public void setEffectColor(Color c) { effectColor = c; }
  public EffectType getEffectType() { return effectType; }
  public void setEffectType(EffectType t) { effectType = t; }
  /** java.awt.Font style bits (PLAIN, BOLD, ITALIC). */
  public int getFontType() { return fontType; }
  public void setFontType(int type) { fontType = type; }
}
