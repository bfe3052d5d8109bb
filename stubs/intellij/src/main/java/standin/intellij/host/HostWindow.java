// Stand-in internals (not platform API): the IDE main frame, with editor tabs in the centre and tool windows at the bottom.
package standin.intellij.host;

import com.intellij.notification.Notification;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public final class HostWindow {
  private static final List<Notification> NOTIFICATIONS = new ArrayList<>();
  private static final Map<String, JComponent> TOOL_WINDOWS = new LinkedHashMap<>();
  private static final List<JComponent> EDITOR_TABS = new ArrayList<>();
  private static final Map<JComponent, Runnable> ON_CLOSE = new HashMap<>();
  private static JFrame frame;
  private static JTabbedPane editors, tools;

  private HostWindow() {}

  /** The main frame, created on first use (null when headless). */
  public static JFrame frame() {
    if (GraphicsEnvironment.isHeadless()) return null;
    if (!SwingUtilities.isEventDispatchThread()) {
      JFrame[] f = {null};
      try { SwingUtilities.invokeAndWait(() -> f[0] = frame()); } catch (Exception e) { throw new IllegalStateException(e); }
      return f[0];
    }
    if (frame == null) {
      frame = new JFrame(title());
      frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      // Ctrl+S: "Save All", as the IDE's keymap has it.
      frame.getRootPane().registerKeyboardAction(e -> FileDocumentManager.getInstance().saveAllDocuments(),
          KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
      editors = new JTabbedPane();
      tools = new JTabbedPane();
      JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, editors, tools);
      split.setResizeWeight(0.65);
      frame.getContentPane().add(split, BorderLayout.CENTER);
      frame.setSize(new Dimension(1400, 950));
      frame.setLocationByPlatform(true);
      frame.setVisible(true);
    }
    frame.setTitle(title());
    return frame;
  }

  private static String title() {
    Project[] open = ProjectManager.getInstance().getOpenProjects();
    return "IDE stand-in" + (open.length > 0 ? " - " + open[open.length - 1].getName() : "");
  }

  public static void showToolWindow(String id, JComponent c) { showToolWindow(id, id, c); }

  /** Shows the tool window in a tab named by its title (a tool window's stripe title). */
  public static void showToolWindow(String id, String title, JComponent c) {
    synchronized (HostWindow.class) { TOOL_WINDOWS.put(id, c); }
    ui(() -> {
      // Tabs are looked up by title, so a second tool window with the same title takes over the
      // first one's tab and content. In the IDE, each tool window id gets its own stripe button.
      int i = tools.indexOfTab(title);
      if (i < 0) { tools.addTab(title, c); i = tools.indexOfTab(title); }
      else if (tools.getComponentAt(i) != c) tools.setComponentAt(i, c);
      tools.setSelectedIndex(i);
    });
  }

  public static void addEditorTab(String title, JComponent c, Runnable onClose) {
    synchronized (HostWindow.class) {
      if (!EDITOR_TABS.contains(c)) EDITOR_TABS.add(c);
      if (onClose != null) ON_CLOSE.put(c, onClose);
    }
    ui(() -> {
      if (editors.indexOfComponent(c) < 0) {
        editors.addTab(title, c);
        int i = editors.indexOfComponent(c);
        JPanel tab = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        tab.setOpaque(false);
        tab.add(new JLabel(title));
        JButton close = link("\u00d7");
        close.addActionListener(e -> removeEditorTab(c));
        tab.add(close);
        editors.setTabComponentAt(i, tab);
      }
      editors.setSelectedComponent(c);
    });
  }

  public static void selectEditorTab(JComponent c) {
    ui(() -> { if (editors.indexOfComponent(c) >= 0) editors.setSelectedComponent(c); });
  }

  /** Closes an editor tab and runs its onClose. */
  public static void removeEditorTab(JComponent c) {
    Runnable onClose;
    synchronized (HostWindow.class) {
      if (!EDITOR_TABS.remove(c)) return;
      onClose = ON_CLOSE.remove(c);
    }
    ui(() -> editors.remove(c));
    if (onClose != null) onClose.run();
  }

  public static synchronized JComponent toolWindowComponent(String id) { return TOOL_WINDOWS.get(id); }

  public static synchronized List<JComponent> editorTabs() { return new ArrayList<>(EDITOR_TABS); }

  /** Every notification shown so far. */
  public static synchronized List<Notification> notifications() { return new ArrayList<>(NOTIFICATIONS); }

  /** Shows a notification for a few seconds in the frame's lower right corner, its actions as links (nothing when headless). */
  public static void showNotification(Notification n, Project project) {
    synchronized (HostWindow.class) { NOTIFICATIONS.add(n); }
    ui(() -> {
      JWindow w = new JWindow(frame);
      JPanel p = new JPanel(new BorderLayout(6, 6));
      p.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(8, 10, 8, 10)));
      String title = n.getTitle() == null || n.getTitle().isEmpty() ? "" : "<b>" + n.getTitle() + "</b><br>";
      JLabel text = new JLabel("<html><div style='width:280px'>" + title + n.getContent() + "</div></html>", n.getIcon(), JLabel.LEFT);
      p.add(text, BorderLayout.CENTER);
      JPanel links = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
      for (AnAction a : n.getActions()) {
        JButton b = link(a.getTemplatePresentation().getText());
        b.addActionListener(e -> {
          Map<String, Object> data = new HashMap<>();
          data.put("Notification", n);
          AnActionEvent ev = Host.event(project != null ? project : last(), data, "Notification");
          Host.perform(a, ev);
        });
        links.add(b);
      }
      p.add(links, BorderLayout.SOUTH);
      w.getContentPane().add(p);
      w.pack();
      Point o = frame.getLocationOnScreen();
      w.setLocation(o.x + frame.getWidth() - w.getWidth() - 20, o.y + frame.getHeight() - w.getHeight() - 20);
      w.setVisible(true);
      n.whenExpired(() -> SwingUtilities.invokeLater(w::dispose));
      // The popup closes after 6 seconds, or after 12 seconds when it has actions, and it is not
      // shown again. Afterwards the only record is the notifications() list, whereas the IDE keeps
      // shown notifications in its Notifications tool window.
      Timer t = new Timer(n.getActions().isEmpty() ? 6000 : 12000, e -> w.dispose());
      t.setRepeats(false);
      t.start();
    });
  }

  private static Project last() {
    Project[] open = ProjectManager.getInstance().getOpenProjects();
    return open.length > 0 ? open[open.length - 1] : null;
  }

  private static JButton link(String text) {
    JButton b = new JButton("<html><a href='#'>" + text + "</a></html>");
    b.setBorderPainted(false);
    b.setContentAreaFilled(false);
    b.setFocusPainted(false);
    b.setMargin(new java.awt.Insets(0, 0, 0, 0));
    b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    return b;
  }

  /** Runs on the EDT against the frame; does nothing when headless. */
  private static void ui(Runnable r) {
    if (GraphicsEnvironment.isHeadless()) return;
    // When headless, every UI step is dropped, so no frame, tab or popup appears. The tool window,
    // editor tab and notification records are still kept.
    SwingUtilities.invokeLater(() -> { frame(); r.run(); });
  }
}
