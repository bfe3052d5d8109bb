// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import java.awt.event.HierarchyEvent;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/** Two components side by side (or one above the other when vertical) with a draggable divider. */
public class Splitter extends JPanel {
  public enum LackOfSpaceStrategy { SIMPLE_RATIO, HONOR_THE_FIRST_MIN_SIZE, HONOR_THE_SECOND_MIN_SIZE }

  private final JSplitPane split;
  private float proportion = 0.5f;
  private LackOfSpaceStrategy lackOfSpaceStrategy = LackOfSpaceStrategy.SIMPLE_RATIO;
  private boolean placed;

  public Splitter(boolean vertical) {
    super(new BorderLayout());
    split = new JSplitPane(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT, true);
    split.setBorder(null);
    split.setResizeWeight(proportion);
    add(split, BorderLayout.CENTER);
    addHierarchyListener(e -> {
      if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing() && !placed) {
        placed = true;
        javax.swing.SwingUtilities.invokeLater(() -> split.setDividerLocation((double) proportion));
      }
    });
  }

  public JComponent getFirstComponent() { return (JComponent) split.getLeftComponent(); }
  public void setFirstComponent(JComponent c) { split.setLeftComponent(c); }
  public JComponent getSecondComponent() { return (JComponent) split.getRightComponent(); }
  public void setSecondComponent(JComponent c) { split.setRightComponent(c); }

  public float getProportion() { return proportion; }

  public void setProportion(float proportion) {
    this.proportion = Math.max(0f, Math.min(1f, proportion));
    split.setResizeWeight(this.proportion);
    if (isShowing()) split.setDividerLocation((double) this.proportion);
  }

  public LackOfSpaceStrategy getLackOfSpaceStrategy() { return lackOfSpaceStrategy; }

  /** JSplitPane honours both minimum sizes; the strategy only matters when they do not fit together. */
  public void setLackOfSpaceStrategy(LackOfSpaceStrategy strategy) { this.lackOfSpaceStrategy = strategy; }
}
