// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface Configurable {
  String getDisplayName();

  JComponent createComponent();

  boolean isModified();

  void apply();

  default void reset() {}

  default void disposeUIResources() {}
}
