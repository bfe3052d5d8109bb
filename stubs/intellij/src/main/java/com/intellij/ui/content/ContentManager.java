// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui.content;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/** The contents of a tool window, shown as tabs of one component. */
public class ContentManager {
  private final List<Content> contents = new ArrayList<>();
  private final JTabbedPane tabs = new JTabbedPane();
  private Content selected;

  public ContentManager() {}

  public synchronized void addContent(Content content) {
    contents.add(content);
    if (selected == null) selected = content;
    ui(() -> tabs.addTab(content.getDisplayName(), content.getComponent()));
  }

  /**
   * The dispose flag is ignored here, while the IntelliJ Platform also disposes the removed
   * content when it is true.
   */
  public synchronized void removeContent(Content content, boolean dispose) {
    if (content == null || !contents.remove(content)) return;
    if (selected == content) selected = contents.isEmpty() ? null : contents.get(0);
    ui(() -> tabs.remove(content.getComponent()));
  }

  public synchronized void setSelectedContent(Content content) {
    if (content == null || !contents.contains(content)) return;
    selected = content;
    ui(() -> tabs.setSelectedComponent(content.getComponent()));
  }

  public synchronized Content getSelectedContent() { return selected; }

  public synchronized Content[] getContents() { return contents.toArray(new Content[0]); }

  public synchronized int getContentCount() { return contents.size(); }

  public JComponent getComponent() { return tabs; }

  private static void ui(Runnable r) {
    if (SwingUtilities.isEventDispatchThread()) r.run(); else SwingUtilities.invokeLater(r);
  }
}
