// Stand-in internal: switches the Swing look and feel and publishes LafManagerListener.TOPIC.
package standin.intellij.ui;

import com.intellij.ide.ui.LafManager;
import com.intellij.ide.ui.LafManagerListener;
import com.intellij.openapi.application.ApplicationManager;
import java.awt.Window;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class Theme {
  private Theme() {}

  /** Sets the look and feel (class name), refreshes every window and tells the subscribers. */
  public static void apply(String lafClassName) throws Exception {
    UIManager.setLookAndFeel(lafClassName);
    for (Window w : Window.getWindows()) { SwingUtilities.updateComponentTreeUI(w); w.repaint(); }
    ApplicationManager.getApplication().getMessageBus().syncPublisher(LafManagerListener.TOPIC).lookAndFeelChanged(LafManager.getInstance());
  }
}
