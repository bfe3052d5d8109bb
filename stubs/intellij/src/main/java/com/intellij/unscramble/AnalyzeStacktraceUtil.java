// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.unscramble;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import java.awt.BorderLayout;
import java.awt.Font;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class AnalyzeStacktraceUtil {
  public static StacktraceEditorPanel createEditorPanel(Project project, Disposable parentDisposable) { return new StacktraceEditorPanel(); }

  /** A read-only text pane for a stack trace. */
  public static class StacktraceEditorPanel extends JPanel {
    private final JTextArea area = new JTextArea();

    StacktraceEditorPanel() {
      super(new BorderLayout());
      area.setEditable(false);
      area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
      add(new JScrollPane(area), BorderLayout.CENTER);
    }

    public void setText(String text) { area.setText(text); area.setCaretPosition(0); }

    public String getText() { return area.getText(); }
  }
}
