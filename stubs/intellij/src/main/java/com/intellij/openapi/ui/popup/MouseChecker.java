// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.ui.popup;

import java.awt.event.MouseEvent;

@FunctionalInterface
public interface MouseChecker {
  boolean check(MouseEvent event);
}
