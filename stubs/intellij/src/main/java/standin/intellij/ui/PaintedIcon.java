// Stand-in internal: simple painted 16x16 (or 32x32 dialog) icons for AllIcons and Messages.
package standin.intellij.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import javax.swing.Icon;

/**
 * Draws each kind from a few fixed lines, paths and glyphs on a 16-unit grid scaled to the size,
 * whereas the platform's AllIcons and Messages icons are loaded from image resources; the arrows
 * take the component's foreground, or dark gray when there is none.
 */
public final class PaintedIcon implements Icon {
  public enum Kind { ARROW_COLLAPSE, CLOSE, CLOSE_HOVERED, ARROW_DOWN, ARROW_UP, HELP, INFO, ERROR, FATAL }

  private final Kind kind;
  private final int size;

  public PaintedIcon(Kind kind, int size) { this.kind = kind; this.size = size; }

  @Override public int getIconWidth() { return size; }
  @Override public int getIconHeight() { return size; }

  @Override public void paintIcon(Component c, Graphics g0, int x, int y) {
    Graphics2D g = (Graphics2D) g0.create();
    try {
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.translate(x, y);
      float s = size / 16f;
      g.scale(s, s);
      g.setStroke(new BasicStroke(1.6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      Color fg = c != null && c.getForeground() != null ? c.getForeground() : Color.DARK_GRAY;
      switch (kind) {
        case ARROW_COLLAPSE -> { g.setColor(fg); g.drawLine(10, 3, 5, 8); g.drawLine(5, 8, 10, 13); }
        case CLOSE, CLOSE_HOVERED -> {
          if (kind == Kind.CLOSE_HOVERED) { g.setColor(new Color(0xC75450)); g.fillOval(1, 1, 14, 14); g.setColor(Color.WHITE); }
          else g.setColor(new Color(0x7F8B91));
          g.drawLine(5, 5, 11, 11); g.drawLine(11, 5, 5, 11);
        }
        case ARROW_DOWN -> { g.setColor(fg); Path2D p = new Path2D.Float(); p.moveTo(4, 6); p.lineTo(12, 6); p.lineTo(8, 11); p.closePath(); g.fill(p); }
        case ARROW_UP -> { g.setColor(fg); Path2D p = new Path2D.Float(); p.moveTo(4, 10); p.lineTo(12, 10); p.lineTo(8, 5); p.closePath(); g.fill(p); }
        case HELP -> circle(g, new Color(0x6E6E6E), "?");
        case INFO -> circle(g, new Color(0x3592C4), "i");
        case ERROR -> circle(g, new Color(0xDB5860), "!");
        case FATAL -> { g.setColor(new Color(0xDB5860)); Path2D p = new Path2D.Float(); p.moveTo(8, 1); p.lineTo(15, 14); p.lineTo(1, 14); p.closePath(); g.fill(p); g.setColor(Color.WHITE); g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 9)); g.drawString("!", 7, 13); }
      }
    } finally { g.dispose(); }
  }

  private static void circle(Graphics2D g, Color bg, String mark) {
    g.setColor(bg); g.fillOval(1, 1, 14, 14);
    g.setColor(Color.WHITE); g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 11));
    int w = g.getFontMetrics().stringWidth(mark);
    g.drawString(mark, 8 - w / 2f, 12.5f);
  }
}
