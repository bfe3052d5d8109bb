// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.notification.impl.ui;

import java.awt.Font;
import javax.swing.UIManager;

public class NotificationsUtil {
  /** The CSS font style of notification text (the label font). */
  public static String getFontStyle() {
    Font f = UIManager.getFont("Label.font");
    return f == null ? "" : "font-family:'" + f.getFamily() + "';font-size:" + f.getSize() + "pt;";
  }
}
