// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.ui.popup;

import java.awt.Color;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.HyperlinkListener;
import standin.intellij.ui.BalloonPopup;
import standin.intellij.ui.WindowPopup;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  protected JBPopupFactory() {}

  public static JBPopupFactory getInstance() { return INSTANCE; }

  public ComponentPopupBuilder createComponentPopupBuilder(JComponent content, JComponent preferableFocusComponent) {
    return new WindowPopup.Builder(content, preferableFocusComponent);
  }

  public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, Icon icon, Color fillColor, HyperlinkListener listener) {
    return new BalloonPopup.Builder(htmlContent, icon, fillColor, listener);
  }
}
