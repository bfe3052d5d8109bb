// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.ui.popup;

import java.awt.Dimension;

public interface ComponentPopupBuilder {
  ComponentPopupBuilder setMinSize(Dimension minSize);
  ComponentPopupBuilder setTitle(String title);
  ComponentPopupBuilder setCancelKeyEnabled(boolean enabled);
  ComponentPopupBuilder setCancelOnClickOutside(boolean cancel);
  ComponentPopupBuilder setCancelOnMouseOutCallback(MouseChecker shouldCancel);
  JBPopup createPopup();
}
