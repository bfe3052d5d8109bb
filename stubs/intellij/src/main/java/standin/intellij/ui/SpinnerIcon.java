// Stand-in internal: a time-driven spinner icon (eight fading spokes); the owner repaints it.
package standin.intellij.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import javax.swing.Icon;

public final class SpinnerIcon implements Icon {
  private final int size;

  public SpinnerIcon(int size) { this.size = size; }

  @Override public int getIconWidth() { return size; }
  @Override public int getIconHeight() { return size; }

  @Override public void paintIcon(Component c, Graphics g0, int x, int y) {
    Graphics2D g = (Graphics2D) g0.create();
    try {
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.translate(x + size / 2.0, y + size / 2.0);
      g.setStroke(new BasicStroke(Math.max(1.5f, size / 10f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      int step = (int) (System.currentTimeMillis() / 100 % 8);
      for (int i = 0; i < 8; i++) {
        int age = (step - i + 8) % 8;
        g.setColor(new Color(0x80, 0x80, 0x80, 255 - age * 28));
        double a = Math.PI * 2 * i / 8;
        double r1 = size * 0.22, r2 = size * 0.45;
        g.drawLine((int) Math.round(Math.cos(a) * r1), (int) Math.round(Math.sin(a) * r1), (int) Math.round(Math.cos(a) * r2), (int) Math.round(Math.sin(a) * r2));
      }
    } finally { g.dispose(); }
  }
}
