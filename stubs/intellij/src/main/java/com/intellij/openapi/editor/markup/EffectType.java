// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.editor.markup;

public enum EffectType { LINE_UNDERSCORE }
