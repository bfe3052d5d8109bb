// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.icons;

import javax.swing.Icon;
import standin.intellij.ui.PaintedIcon;
import standin.intellij.ui.PaintedIcon.Kind;

/**
 * Each icon is a shape drawn in code at the given size, not the platform's image, and icons of one
 * kind look alike.
 */
public final class AllIcons {
  private AllIcons() {}

  public static final class Actions {
    public static final Icon ArrowCollapse = new PaintedIcon(Kind.ARROW_COLLAPSE, 16);
    public static final Icon Close = new PaintedIcon(Kind.CLOSE, 16);
    public static final Icon CloseHovered = new PaintedIcon(Kind.CLOSE_HOVERED, 16);
    public static final Icon FindAndShowNextMatches = new PaintedIcon(Kind.ARROW_DOWN, 16);
    public static final Icon FindAndShowNextMatchesSmall = new PaintedIcon(Kind.ARROW_DOWN, 12);
    public static final Icon FindAndShowPrevMatchesSmall = new PaintedIcon(Kind.ARROW_UP, 12);
  }

  public static final class General {
    public static final Icon ArrowDown = new PaintedIcon(Kind.ARROW_DOWN, 16);
    public static final Icon ContextHelp = new PaintedIcon(Kind.HELP, 16);
    public static final Icon ErrorDialog = new PaintedIcon(Kind.ERROR, 32);
    public static final Icon Information = new PaintedIcon(Kind.INFO, 16);
    public static final Icon InformationDialog = new PaintedIcon(Kind.INFO, 32);
  }

  public static final class Ide {
    public static final Icon FatalError = new PaintedIcon(Kind.FATAL, 16);
  }
}
