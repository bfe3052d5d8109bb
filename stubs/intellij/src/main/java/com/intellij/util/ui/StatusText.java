// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.util.ui;

import java.awt.Component;

/** The text a component shows while it is empty; the owner paints it. */
public class StatusText {
  private final Component owner;
  private String text = "";

  public StatusText(Component owner) { this.owner = owner; }

  public String getText() { return text; }

  public StatusText setText(String text) {
    this.text = text == null ? "" : text;
    if (owner != null) owner.repaint();
    return this;
  }
}
