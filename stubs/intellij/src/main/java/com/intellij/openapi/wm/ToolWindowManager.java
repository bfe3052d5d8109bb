// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import java.util.HashMap;
import java.util.Map;
import org.w3c.dom.Element;
import standin.intellij.host.Host;
import standin.intellij.host.Services;

/** The tool windows of a project, one for each toolWindow element of plugin.xml. */
public class ToolWindowManager {
  private final Project project;
  private final Map<String, ToolWindow> windows = new HashMap<>();

  ToolWindowManager(Project project) { this.project = project; }

  public static ToolWindowManager getInstance(Project project) { return project.getService(ToolWindowManager.class); }

  public synchronized ToolWindow getToolWindow(String id) {
    ToolWindow w = windows.get(id);
    if (w != null) return w;
    for (Element e : Host.extensionElements("com.intellij.toolWindow")) {
      if (!e.getAttribute("id").equals(id)) continue;
      try {
        ToolWindowFactory f = (ToolWindowFactory) Services.instantiate(Class.forName(e.getAttribute("factoryClass"), true, Host.loader()), null);
        w = new ToolWindow(project, id, f);
        windows.put(id, w);
        return w;
      } catch (ReflectiveOperationException ex) {
        throw new IllegalStateException("cannot create tool window factory of " + id, ex);
      }
    }
    return null;
  }
}
