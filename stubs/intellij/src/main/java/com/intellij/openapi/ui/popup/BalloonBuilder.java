// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.ui.popup;

import java.awt.Color;
import java.awt.Insets;

public interface BalloonBuilder {
  BalloonBuilder setFillColor(Color color);
  BalloonBuilder setBorderColor(Color color);
  BalloonBuilder setBorderInsets(Insets insets);
  BalloonBuilder setCloseButtonEnabled(boolean enabled);
  BalloonBuilder setAnimationCycle(int time);
  BalloonBuilder setDialogMode(boolean dialogMode);
  BalloonBuilder setHideOnClickOutside(boolean hide);
  BalloonBuilder setHideOnKeyOutside(boolean hide);
  BalloonBuilder setShadow(boolean shadow);
  BalloonBuilder setHideOnFrameResize(boolean hide);
  BalloonBuilder setHideOnAction(boolean hide);
  BalloonBuilder setShowCallout(boolean show);
  Balloon createBalloon();
}
