// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Builds a two-column form (labels, then inputs) with GridBagLayout, one row per call, top-aligned. */
public class FormBuilder {
  private final JPanel panel = new JPanel(new GridBagLayout());
  private int row;
  private boolean finished;

  public static FormBuilder createFormBuilder() { return new FormBuilder(); }

  public FormBuilder addLabeledComponent(String labelText, JComponent component) {
    JLabel label = new JLabel(labelText == null ? "" : labelText);
    label.setLabelFor(component);
    panel.add(label, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    panel.add(component, new GridBagConstraints(1, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    return this;
  }

  public FormBuilder addComponent(JComponent component) { return addComponent(component, 0); }

  public FormBuilder addComponent(JComponent component, int topInset) {
    panel.add(component, new GridBagConstraints(0, row++, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(topInset, 0, 0, 0), 0, 0));
    return this;
  }

  public FormBuilder addVerticalGap(int height) {
    panel.add(Box.createVerticalStrut(Math.max(0, height)), new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    return this;
  }

  public JPanel getPanel() {
    if (!finished) {
      finished = true;
      JPanel filler = new JPanel();
      filler.setOpaque(false);
      panel.add(filler, new GridBagConstraints(0, row++, 2, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }
    return panel;
  }
}
