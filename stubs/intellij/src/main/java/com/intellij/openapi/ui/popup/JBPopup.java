// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import javax.swing.JComponent;

public interface JBPopup extends Disposable {
  void showUnderneathOf(Component owner);
  void showInScreenCoordinates(Component owner, Point point);
  boolean canShow();
  void cancel();
  boolean isVisible();
  boolean isDisposed();
  void addListener(JBPopupListener listener);
  Dimension getSize();
  void setSize(Dimension size);
  JComponent getContent();
}
