// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.ui;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Message boxes (JOptionPane); under a headless AWT they are logged and answer CANCEL / NO. */
public final class Messages {
  public static final int OK = 0;
  public static final int YES = 0;
  public static final int NO = 1;
  public static final int CANCEL = 2;
  private static final Logger LOG = LoggerFactory.getLogger(Messages.class);

  private Messages() {}

  public static Icon getErrorIcon() { return AllIcons.General.ErrorDialog; }

  private static Icon getInformationIcon() { return AllIcons.General.InformationDialog; }

  public static void showErrorDialog(String message, String title) {
    show(title, message, () -> { JOptionPane.showMessageDialog(parent(), message, title, JOptionPane.ERROR_MESSAGE, getErrorIcon()); return OK; }, "error");
  }

  public static void showInfoMessage(String message, String title) {
    show(title, message, () -> { JOptionPane.showMessageDialog(parent(), message, title, JOptionPane.INFORMATION_MESSAGE, getInformationIcon()); return OK; }, "info");
  }

  public static int showYesNoDialog(String message, String title, Icon icon) {
    return show(title, message, () -> {
      int r = JOptionPane.showOptionDialog(parent(), message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icon, new Object[]{"Yes", "No"}, "Yes");
      return r == 0 ? YES : NO;
    }, "yes/no");
  }

  /**
   * The project is dropped and the box is parented to the focused window. The IntelliJ version
   * uses the project to choose the parent window.
   */
  public static int showYesNoDialog(Project project, String message, String title, Icon icon) { return showYesNoDialog(message, title, icon); }

  private static java.awt.Component parent() { return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(); }

  private static int show(String title, String message, Callable<Integer> box, String kind) {
    if (GraphicsEnvironment.isHeadless()) {
      LOG.info("Headless {} message '{}': {}", kind, title, message);
      return kind.equals("yes/no") ? NO : CANCEL;
    }
    AtomicReference<Integer> result = new AtomicReference<>(CANCEL);
    Runnable r = () -> { try { result.set(box.call()); } catch (Exception e) { throw new RuntimeException(e); } };
    if (SwingUtilities.isEventDispatchThread()) r.run();
    else try { SwingUtilities.invokeAndWait(r); } catch (Exception e) { throw new RuntimeException(e); }
    return result.get();
  }
}
