// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.find;

import java.awt.BorderLayout;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SearchTextArea extends JPanel {
  private final JTextArea textArea;

  /**
   * This stub ignores searchMode, which the platform uses to choose between search and replace
   * looks.
   */
  public SearchTextArea(JTextArea textArea, boolean searchMode) {
    super(new BorderLayout());
    this.textArea = textArea;
    textArea.setRows(Math.max(1, textArea.getRows()));
    JScrollPane scroll = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scroll.setBorder(BorderFactory.createEmptyBorder());
    add(scroll, BorderLayout.CENTER);
    setBorder(BorderFactory.createEtchedBorder());
  }

  public JTextArea getTextArea() { return textArea; }
}
