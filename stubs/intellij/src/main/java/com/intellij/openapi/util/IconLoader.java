// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.util;

import java.awt.Component;
import java.awt.Graphics;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import org.slf4j.LoggerFactory;

/** Raster resources load as ImageIcon; SVG (which Swing can't draw) and missing resources give an empty icon of the declared size. */
public final class IconLoader {
  private static final Map<String, Icon> cache = new ConcurrentHashMap<>();

  private IconLoader() {}

  public static Icon getIcon(String path, Class<?> aClass) {
    return cache.computeIfAbsent(aClass.getClassLoader() + "|" + path, k -> load(path, aClass));
  }

  private static Icon load(String path, Class<?> aClass) {
    URL url = aClass.getResource(path.startsWith("/") ? path : "/" + path);
    if (url == null) {
      LoggerFactory.getLogger(IconLoader.class).warn("icon not found: {}", path);
      return empty(16, 16);
    }
    // Only the exact path is loaded, with no lookup of the @2x or _dark variants that the IntelliJ
    // IconLoader picks for HiDPI screens and dark themes.
    if (!path.endsWith(".svg")) return new ImageIcon(url);
    int w = 16, h = 16;
    try (InputStream in = url.openStream()) {
      String head = new String(in.readNBytes(4096), StandardCharsets.UTF_8);
      int svg = head.indexOf("<svg");
      if (svg >= 0) {
        String tag = head.substring(svg, Math.max(svg, head.indexOf('>', svg) + 1));
        w = size(tag, "width", w);
        h = size(tag, "height", h);
      }
    } catch (IOException e) {
      LoggerFactory.getLogger(IconLoader.class).warn("icon not readable: {}", path);
    }
    return empty(w, h);
  }

  private static int size(String tag, String attr, int dflt) {
    Matcher m = Pattern.compile("\\s" + attr + "=\"([0-9.]+)").matcher(tag);
    return m.find() ? (int) Math.round(Double.parseDouble(m.group(1))) : dflt;
  }

  private static Icon empty(int w, int h) {
    return new Icon() {
      @Override public void paintIcon(Component c, Graphics g, int x, int y) {}
      @Override public int getIconWidth() { return w; }
      @Override public int getIconHeight() { return h; }
    };
  }
}
