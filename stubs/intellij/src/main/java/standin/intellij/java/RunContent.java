// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.intellij.execution.ui.RunContentDescriptor;
import java.awt.GraphicsEnvironment;
import javax.swing.SwingUtilities;
import standin.intellij.host.HostWindow;

/** Shows a run's console in the Run tool window of the IDE frame. */
public final class RunContent {
  private RunContent() {}

  public static void show(RunContentDescriptor d) {
    if (d.getComponent() == null || GraphicsEnvironment.isHeadless()) return;
    String id = d.getContentToolWindowId() != null ? d.getContentToolWindowId() : "Run";
    SwingUtilities.invokeLater(() -> HostWindow.showToolWindow(id, d.getComponent()));
  }
}
