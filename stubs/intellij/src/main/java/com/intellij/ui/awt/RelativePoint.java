// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui.awt;

import java.awt.Component;
import java.awt.Point;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/** A point relative to a component. */
public class RelativePoint {
  private final JComponent component;
  private final Point point;

  public RelativePoint(JComponent component, Point point) { this.component = component; this.point = new Point(point); }

  public Component getComponent() { return component; }

  public Point getPoint() { return new Point(point); }

  public Point getScreenPoint() {
    Point p = new Point(point);
    if (component.isShowing()) SwingUtilities.convertPointToScreen(p, component);
    return p;
  }
}
