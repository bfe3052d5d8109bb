// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.intellij.execution.ui.ExecutionConsole;
import java.awt.Font;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** A read-only text pane that a run prints to. */
public final class TextConsole implements ExecutionConsole {
  private JTextArea area;
  private JScrollPane pane;

  public synchronized JComponent getComponent() {
    if (pane == null) {
      area = new JTextArea();
      area.setEditable(false);
      area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
      pane = new JScrollPane(area);
    }
    return pane;
  }

  public void print(String text) {
    SwingUtilities.invokeLater(() -> { getComponent(); area.append(text); area.setCaretPosition(area.getDocument().getLength()); });
  }
}
