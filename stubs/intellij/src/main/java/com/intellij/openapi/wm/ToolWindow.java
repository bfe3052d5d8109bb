// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.ui.content.ContentManager;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import standin.intellij.host.HostWindow;

/** A tool window of plugin.xml: its factory fills it on first use; show() puts it into the host window. */
public class ToolWindow {
  private final Project project;
  private final String id;
  private final ToolWindowFactory factory;
  private final ContentManager contentManager = new ContentManager();
  private String stripeTitle;
  private boolean initialized, visible;

  ToolWindow(Project project, String id, ToolWindowFactory factory) {
    this.project = project; this.id = id; this.factory = factory; this.stripeTitle = id;
    if (factory != null) factory.init(this);
  }

  public String getId() { return id; }

  public String getStripeTitle() { return stripeTitle; }

  public void setStripeTitle(String title) { stripeTitle = title; }

  public synchronized ContentManager getContentManager() {
    if (!initialized) {
      initialized = true;
      if (factory != null) factory.createToolWindowContent(project, this);
    }
    return contentManager;
  }

  public JComponent getComponent() { return getContentManager().getComponent(); }

  public boolean isVisible() { return visible; }

  public void show() { show(null); }

  public void show(Runnable onShown) {
    JComponent c = getComponent();
    visible = true;
    HostWindow.showToolWindow(id, stripeTitle, c);
    if (onShown != null) SwingUtilities.invokeLater(onShown);
  }

  public void activate(Runnable onActivated) { show(onActivated); }
}
