// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.util.ui;

import com.intellij.ui.JBColor;
import java.awt.Color;
import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;

/** Sizes are not scaled here (scale = 1). */
public final class JBUI {
  private JBUI() {}

  public static JBInsets insets(int top, int left, int bottom, int right) { return new JBInsets(top, left, bottom, right); }
  public static JBInsets insets(int topBottom, int leftRight) { return new JBInsets(topBottom, leftRight, topBottom, leftRight); }
  public static JBInsets insetsLeft(int left) { return new JBInsets(0, left, 0, 0); }
  public static JBInsets insetsRight(int right) { return new JBInsets(0, 0, 0, right); }
  public static JBInsets insetsTop(int top) { return new JBInsets(top, 0, 0, 0); }

  public static final class Borders {
    private Borders() {}

    public static JBEmptyBorder empty(int top, int left, int bottom, int right) { return new JBEmptyBorder(top, left, bottom, right); }
    public static JBEmptyBorder empty(int topBottom, int leftRight) { return new JBEmptyBorder(topBottom, leftRight, topBottom, leftRight); }
    public static JBEmptyBorder emptyTop(int top) { return new JBEmptyBorder(top, 0, 0, 0); }
    public static Border customLine(Color color, int top, int left, int bottom, int right) { return BorderFactory.createMatteBorder(top, left, bottom, right, color); }
  }

  public static final class CurrentTheme {
    private CurrentTheme() {}

    private static Color ui(String key, int light, int dark) {
      Color c = UIManager.getColor(key);
      return c != null ? c : new JBColor(light, dark);
    }

    /**
     * These return a fixed light and dark pair, while the platform reads these colors from the
     * current theme.
     */
    public static final class ActionButton {
      private ActionButton() {}
      public static Color hoverBackground() { return new JBColor(0xDFDFDF, 0x4C5052); }
      public static Color pressedBackground() { return new JBColor(0xCFCFCF, 0x5C6164); }
    }

    public static final class BigPopup {
      private BigPopup() {}
      public static Color searchFieldBorderColor() { return new JBColor(0xBDBDBD, 0x5E6060); }
    }

    public static final class ContextHelp {
      private ContextHelp() {}
      public static final Color FOREGROUND = new JBColor(0x787878, 0x8C8C8C);
    }

    public static final class Link {
      private Link() {}
      public static final class Foreground {
        private Foreground() {}
        public static final Color HOVERED = JBColor.namedColor("Link.hoverForeground");
      }
    }

    public static final class List {
      private List() {}
      public static final class Selection {
        private Selection() {}
        public static Color background(boolean focused) {
          return focused ? ui("List.selectionBackground", 0xD5E3F6, 0x2F65CA) : ui("List.selectionInactiveBackground", 0xE6E6E6, 0x0D293E);
        }
      }
    }

    /**
     * Fixed pairs here too, not read from the current theme as in the platform.
     */
    public static final class Validator {
      private Validator() {}
      public static Color errorBorderColor() { return new JBColor(0xE0A8A9, 0x73454B); }
      public static Color warningBorderColor() { return new JBColor(0xE0CEA1, 0x5E4D33); }
    }
  }
}
