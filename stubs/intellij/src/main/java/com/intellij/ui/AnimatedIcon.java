// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import javax.swing.Icon;
import javax.swing.Timer;

/** Cycles through its frames by time; every component it was painted on is repainted while showing. */
public class AnimatedIcon implements Icon {
  public interface Frame {
    Icon getIcon();
    int getDelay();
  }

  private final Frame[] frames;
  private final int cycle;
  private final Map<Component, Boolean> painted = Collections.synchronizedMap(new WeakHashMap<>());
  private Timer timer;

  public AnimatedIcon(Frame... frames) {
    this.frames = frames;
    int sum = 0;
    for (Frame f : frames) sum += Math.max(1, f.getDelay());
    this.cycle = Math.max(1, sum);
  }

  private Frame current() {
    if (frames.length == 0) return null;
    long t = System.currentTimeMillis() % cycle;
    for (Frame f : frames) { t -= Math.max(1, f.getDelay()); if (t < 0) return f; }
    return frames[frames.length - 1];
  }

  @Override public int getIconWidth() { int w = 0; for (Frame f : frames) w = Math.max(w, f.getIcon().getIconWidth()); return w; }
  @Override public int getIconHeight() { int h = 0; for (Frame f : frames) h = Math.max(h, f.getIcon().getIconHeight()); return h; }

  @Override public void paintIcon(Component c, Graphics g, int x, int y) {
    Frame f = current();
    if (f == null) return;
    f.getIcon().paintIcon(c, g, x, y);
    if (c != null && frames.length > 1) {
      painted.put(c, Boolean.TRUE);
      if (timer == null) {
        timer = new Timer(Math.max(10, frames[0].getDelay()), e -> tick());
        timer.start();
      } else if (!timer.isRunning()) timer.start();
    }
  }

  private void tick() {
    Component[] cs;
    synchronized (painted) { cs = painted.keySet().toArray(new Component[0]); painted.clear(); }
    for (Component c : cs) if (c.isShowing()) c.repaint();
    if (cs.length == 0) timer.stop();
  }
}
