// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ide;

import javax.swing.JComponent;

/** A rich tooltip, shown as the component's Swing tooltip. */
public class HelpTooltip {
  public enum Alignment { RIGHT, BOTTOM, HELP_BUTTON, CURSOR }

  private String title;
  private String description;
  private Alignment location = Alignment.BOTTOM;
  private int initialDelay = -1;

  public HelpTooltip() {}

  public HelpTooltip setTitle(String title) { this.title = title; return this; }

  public HelpTooltip setDescription(String description) { this.description = description; return this; }

  public HelpTooltip setLocation(Alignment location) { this.location = location; return this; }

  public HelpTooltip setInitialDelay(int delay) { this.initialDelay = delay; return this; }

  /**
   * Location and initial delay are stored but never applied; the text becomes a plain Swing
   * tooltip, unlike the platform's own popup.
   */
  public void installOn(JComponent component) {
    StringBuilder b = new StringBuilder("<html>");
    if (title != null) b.append("<b>").append(title).append("</b>");
    if (title != null && description != null) b.append("<br>");
    if (description != null) b.append(description);
    component.setToolTipText(b.append("</html>").toString());
  }

  public static void dispose(JComponent component) { component.setToolTipText(null); }
}
