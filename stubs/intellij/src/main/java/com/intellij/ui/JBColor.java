// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.util.Map;
import java.util.function.Supplier;
import javax.swing.UIManager;

/** A colour that resolves at each use: the light or dark variant by {@link #isBright()}, or a UIManager key. */
public class JBColor extends Color {
  public static final JBColor GRAY = new JBColor(Color.GRAY, Color.GRAY);
  public static final JBColor WHITE = new JBColor(Color.WHITE, new Color(0x3C3F41));

  // Fallbacks {light, dark} for the UIManager keys the plain Swing look and feels do not define.
  private static final Map<String, int[]> DEFAULTS = Map.of(
      "Component.borderColor", new int[]{0xC4C4C4, 0x5E6060},
      "EditorTabs.underlinedTabBackground", new int[]{0xFFFFFF, 0x4E5254},
      "Label.foreground", new int[]{0x000000, 0xBBBBBB},
      "Link.activeForeground", new int[]{0x2470B3, 0x589DF6},
      "Link.hoverForeground", new int[]{0x2470B3, 0x589DF6},
      "Separator.separatorColor", new int[]{0xD1D1D1, 0x515151},
      "TabbedPane.hoverColor", new int[]{0xD9D9D9, 0x2E3133},
      "TextField.highlight", new int[]{0xE8E8E8, 0x3C3F41},
      "TextField.inactiveForeground", new int[]{0x8C8C8C, 0x8C8C8C});

  private final Supplier<Color> resolver;

  public JBColor(int rgb, int darkRgb) { this(new Color(rgb), new Color(darkRgb)); }

  public JBColor(Color regular, Color dark) {
    super(regular.getRGB(), true);
    this.resolver = () -> isBright() ? regular : dark;
  }

  private JBColor(Supplier<Color> resolver) {
    super(resolver.get().getRGB(), true);
    this.resolver = resolver;
  }

  /** True unless the current look and feel has a dark panel background. */
  public static boolean isBright() {
    // Brightness here comes from the luminance of the panel background; for example, (60, 63, 65)
    // gives about 17.9 + 37.0 + 7.4 = 62.3, below 128, so it counts as dark. The platform reads
    // its dark-theme setting instead of measuring a colour.
    Color bg = UIManager.getColor("Panel.background");
    if (bg == null) return true;
    return (0.299 * bg.getRed() + 0.587 * bg.getGreen() + 0.114 * bg.getBlue()) >= 128;
  }

  public static JBColor namedColor(String propertyName) {
    return new JBColor(() -> {
      Color c = UIManager.getColor(propertyName);
      if (c != null) return c;
      int[] d = DEFAULTS.get(propertyName);
      if (d != null) return new Color(isBright() ? d[0] : d[1]);
      return isBright() ? Color.WHITE : new Color(0x3C3F41);
    });
  }

  public static Color background() { return ui("Panel.background", Color.WHITE, new Color(0x3C3F41)); }

  public static Color border() { return ui("Separator.foreground", new Color(0xCDCDCD), new Color(0x4F4F4F)); }

  private static JBColor ui(String key, Color light, Color dark) {
    return new JBColor(() -> { Color c = UIManager.getColor(key); return c != null ? c : isBright() ? light : dark; });
  }

  private Color get() { return resolver.get(); }

  @Override public int getRed() { return get().getRed(); }
  @Override public int getGreen() { return get().getGreen(); }
  @Override public int getBlue() { return get().getBlue(); }
  @Override public int getAlpha() { return get().getAlpha(); }
  @Override public int getRGB() { return get().getRGB(); }
  @Override public Color brighter() { return get().brighter(); }
  @Override public Color darker() { return get().darker(); }
  @Override public int hashCode() { return get().hashCode(); }
  @Override public boolean equals(Object o) { return o instanceof Color c && c.getRGB() == getRGB(); }
  @Override public float[] getRGBComponents(float[] a) { return get().getRGBComponents(a); }
  @Override public float[] getRGBColorComponents(float[] a) { return get().getRGBColorComponents(a); }
  @Override public float[] getComponents(float[] a) { return get().getComponents(a); }
  @Override public float[] getColorComponents(float[] a) { return get().getColorComponents(a); }
  @Override public float[] getComponents(ColorSpace cs, float[] a) { return get().getComponents(cs, a); }
  @Override public float[] getColorComponents(ColorSpace cs, float[] a) { return get().getColorComponents(cs, a); }
  @Override public ColorSpace getColorSpace() { return get().getColorSpace(); }
  @Override public int getTransparency() { return get().getTransparency(); }
  @Override public String toString() { return "JBColor" + get(); }
}
