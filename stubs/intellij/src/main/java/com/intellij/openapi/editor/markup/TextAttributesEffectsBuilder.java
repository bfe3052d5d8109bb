// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.editor.markup;

import java.awt.Color;

/**
 * Holds one effect only, while IntelliJ's builder keeps several, one per slot.
 */
public final class TextAttributesEffectsBuilder {
  private EffectType type;
  private Color color;

  private TextAttributesEffectsBuilder(TextAttributes a) { type = a.getEffectType(); color = a.getEffectColor(); }

  public static TextAttributesEffectsBuilder create(TextAttributes attributes) { return new TextAttributesEffectsBuilder(attributes); }

  public TextAttributesEffectsBuilder coverWith(EffectType effectType, Color effectColor) { type = effectType; color = effectColor; return this; }

  public TextAttributes applyTo(TextAttributes attributes) {
    attributes.setEffectType(type);
    attributes.setEffectColor(color);
    return attributes;
  }
}
