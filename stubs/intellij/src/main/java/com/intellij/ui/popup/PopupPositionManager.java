// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui.popup;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

public final class PopupPositionManager {
  private PopupPositionManager() {}

  public enum Position { TOP, BOTTOM, LEFT, RIGHT }

  /** Places a popup of a given size next to a component, on the first side (in the given order) where it fits on the screen. */
  public static class PositionAdjuster {
    private static final int GAP = 2;
    private final Component relativeTo;

    public PositionAdjuster(Component relativeTo) { this.relativeTo = relativeTo; }

    public Rectangle adjustBounds(Dimension d, Position first, Position second) { return adjustBounds(d, new Position[]{first, second}); }

    public Rectangle adjustBounds(Dimension d, Position[] traversalPolicy) {
      Point p = relativeTo.isShowing() ? relativeTo.getLocationOnScreen() : new Point();
      Rectangle r = new Rectangle(p, relativeTo.getSize());
      Rectangle screen = GraphicsEnvironment.isHeadless() ? new Rectangle(0, 0, Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2)
          : relativeTo.getGraphicsConfiguration() != null ? relativeTo.getGraphicsConfiguration().getBounds() : new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
      Rectangle first = null;
      for (Position pos : traversalPolicy) {
        Rectangle b = switch (pos) {
          case TOP -> new Rectangle(r.x, r.y - d.height - GAP, d.width, d.height);
          case BOTTOM -> new Rectangle(r.x, r.y + r.height + GAP, d.width, d.height);
          case LEFT -> new Rectangle(r.x - d.width - GAP, r.y, d.width, d.height);
          case RIGHT -> new Rectangle(r.x + r.width + GAP, r.y, d.width, d.height);
        };
        if (first == null) first = b;
        if (screen.contains(b)) return b;
      }
      return first != null ? first : new Rectangle(r.x, r.y + r.height + GAP, d.width, d.height);
    }
  }
}
