// Stand-in internals (not platform API): the host that loads the plugin's plugin.xml, opens projects and builds action events.
package standin.intellij.host;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.startup.StartupActivity;
import java.awt.Component;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class Host {
  private static final Map<String, List<Element>> EXTENSIONS = new LinkedHashMap<>();
  private static final Map<Element, Object> INSTANCES = new IdentityHashMap<>();
  private static final Map<Class<?>, Function<Project, Object>> FACTORIES = new ConcurrentHashMap<>();
  /** Plugin ids known to the host (the loaded plugin and its present dependencies) with {name, version}. */
  private static final Map<String, String[]> PLUGINS = new LinkedHashMap<>();
  private static volatile ClassLoader loader = Host.class.getClassLoader();
  private static String pluginId;
  private static ResourceBundle actionBundle;

  private Host() {}

  public static File dataDir() {
    File d = new File(System.getProperty("idea.standin.home", System.getProperty("user.home") + "/.idea-standin"));
    d.mkdirs();
    return d;
  }

  public static ClassLoader loader() { return loader; }

  // ---------------------------------------------------------------- plugin.xml

  public static synchronized void loadPlugin(ClassLoader cl) {
    loader = cl;
    URL url = cl.getResource("META-INF/plugin.xml");
    if (url == null) throw new IllegalStateException("META-INF/plugin.xml is not on the class path");
    Element root = parse(url);
    pluginId = text(root, "id");
    if (pluginId == null) pluginId = text(root, "name");
    String version = text(root, "version");
    PLUGINS.put(pluginId, new String[]{text(root, "name") != null ? text(root, "name") : pluginId, version != null ? version : "1.0"});
    PluginId.getId(pluginId);
    List<Element> optional = new ArrayList<>();
    for (Element d : children(root, "depends")) {
      String dep = d.getTextContent().trim();
      // Any dependency not counted as present is skipped, and loading goes on. The platform does
      // not load a plugin whose required dependency is missing; it skips only optional ones.
      if (!dependencyPresent(dep)) continue;
      PLUGINS.put(dep, new String[]{dep, dependencyVersion(dep)});
      PluginId.getId(dep);
      if (!d.getAttribute("config-file").isEmpty()) optional.add(d);
    }
    readDescriptor(root);
    for (Element d : optional) {
      String cfg = d.getAttribute("config-file");
      URL u = cl.getResource(cfg.startsWith("/") ? cfg.substring(1) : "META-INF/" + cfg);
      if (u != null) readDescriptor(parse(u));
      else System.err.println("[host] missing config file " + cfg);
    }
    System.err.println("[host] loaded plugin " + pluginId + " " + PLUGINS.get(pluginId)[1] + " (" + EXTENSIONS.values().stream().mapToInt(List::size).sum() + " extensions)");
  }

  /** Descriptor data {name, version} of a known plugin id, or null. */
  public static synchronized String[] plugin(String id) { return PLUGINS.get(id); }

  private static boolean dependencyPresent(String id) {
    if (id.startsWith("com.intellij.modules.") || id.equals("com.intellij.java") || id.equals("JUnit")) return true;
    if (id.contains("bazel") || id.contains("blaze")) return bazelClass() != null;
    return false;
  }

  private static String dependencyVersion(String id) {
    Class<?> c = id.contains("bazel") || id.contains("blaze") ? bazelClass() : null;
    String v = c != null && c.getPackage() != null ? c.getPackage().getImplementationVersion() : null;
    return v != null ? v : "1.0";
  }

  private static Class<?> bazelClass() {
    try { return Class.forName("com.google.idea.blaze.base.sync.SimpleSyncListener", false, loader); }
    catch (ClassNotFoundException | LinkageError e) { return null; }
  }

  private static void readDescriptor(Element root) {
    String bundle = text(root, "resource-bundle");
    if (bundle != null) {
      try { actionBundle = ResourceBundle.getBundle(bundle, java.util.Locale.getDefault(), loader); }
      catch (MissingResourceException e) { System.err.println("[host] missing resource bundle " + bundle); }
    }
    for (Element ext : children(root, "extensions")) {
      String ns = ext.getAttribute("defaultExtensionNs");
      for (Element e : children(ext, null)) {
        String ep = ns.isEmpty() ? e.getTagName() : ns + "." + e.getTagName();
        EXTENSIONS.computeIfAbsent(ep, k -> new ArrayList<>()).add(e);
      }
    }
    for (Element actions : children(root, "actions")) readActions(actions, null);
  }

  private static void readActions(Element parent, DefaultActionGroup group) {
    for (Element e : children(parent, null)) {
      String tag = e.getTagName();
      AnAction action;
      if (tag.equals("reference")) {
        action = ActionManager.getInstance().getAction(e.getAttribute("ref").isEmpty() ? e.getAttribute("id") : e.getAttribute("ref"));
      } else if (tag.equals("action") || tag.equals("group")) {
        String cls = e.getAttribute("class");
        try {
          action = cls.isEmpty() ? new DefaultActionGroup() : (AnAction) Services.instantiate(Class.forName(cls, true, loader), null);
        } catch (ReflectiveOperationException | LinkageError ex) {
          System.err.println("[host] cannot create action " + cls + ": " + ex);
          continue;
        }
        String id = e.getAttribute("id").isEmpty() ? cls : e.getAttribute("id");
        Presentation p = action.getTemplatePresentation();
        String text = e.getAttribute("text").isEmpty() ? bundleText("action." + id + ".text", "group." + id + ".text") : e.getAttribute("text");
        if (text != null) p.setText(text);
        // Descriptions come only from the attribute here. The platform also looks up
        // action.<id>.description in the resource bundle.
        if (!e.getAttribute("description").isEmpty()) p.setDescription(e.getAttribute("description"));
        Icon icon = icon(e.getAttribute("icon"));
        if (icon != null) p.setIcon(icon);
        ActionManager.getInstance().registerAction(id, action);
        // The anchor and relative-to-action attributes of add-to-group are ignored, so the action
        // is appended to the group. The platform places it where the anchor says.
        for (Element add : children(e, "add-to-group")) {
          String gid = add.getAttribute("group-id");
          AnAction g = ActionManager.getInstance().getAction(gid);
          if (!(g instanceof DefaultActionGroup)) {
            g = new DefaultActionGroup();
            ActionManager.getInstance().registerAction(gid, g);
          }
          ((DefaultActionGroup) g).add(action);
        }
        if (tag.equals("group") && action instanceof DefaultActionGroup) readActions(e, (DefaultActionGroup) action);
      } else {
        // Other tags, such as separator, are skipped, so groups get no separators. The platform
        // adds one for each separator tag.
        continue;
      }
      if (group != null && action != null) group.add(action);
    }
  }

  private static String bundleText(String... keys) {
    if (actionBundle == null) return null;
    for (String k : keys) if (actionBundle.containsKey(k)) return actionBundle.getString(k);
    return null;
  }

  /** An icon attribute such as "a.b.Icons.ICON" (a static field). */
  private static Icon icon(String ref) {
    int dot = ref.lastIndexOf('.');
    // Icon paths beginning with a slash give null here, while the platform loads such a path as an
    // image resource.
    if (ref.isEmpty() || ref.startsWith("/") || dot < 0) return null;
    try {
      Object o = Class.forName(ref.substring(0, dot), true, loader).getField(ref.substring(dot + 1)).get(null);
      return o instanceof Icon ? (Icon) o : null;
    } catch (ReflectiveOperationException | LinkageError e) {
      return null;
    }
  }

  // ---------------------------------------------------------------- extensions and services

  public static synchronized List<Element> extensionElements(String epFullName) {
    return new ArrayList<>(EXTENSIONS.getOrDefault(epFullName, List.of()));
  }

  public static List<Object> extensions(String epFullName) {
    List<Object> out = new ArrayList<>();
    // Extensions come in descriptor order, and any order attribute is ignored. The platform sorts
    // extensions by that attribute.
    for (Element e : extensionElements(epFullName)) {
      Object o;
      synchronized (Host.class) {
        o = INSTANCES.get(e);
        if (o == null) {
          String cls = firstAttribute(e, "implementation", "implementationClass", "instance", "factoryClass", "serviceImplementation", "class");
          try {
            o = Services.instantiate(Class.forName(cls, true, loader), null);
            INSTANCES.put(e, o);
          } catch (ReflectiveOperationException | LinkageError | RuntimeException ex) {
            System.err.println("[host] cannot create extension " + cls + " of " + epFullName + ": " + ex);
          }
        }
      }
      if (o != null) out.add(o);
    }
    return out;
  }

  /** The implementation class registered for a service (application or project level), or null. */
  static synchronized String serviceImplementation(boolean projectLevel, String name) {
    for (Element e : EXTENSIONS.getOrDefault(projectLevel ? "com.intellij.projectService" : "com.intellij.applicationService", List.of())) {
      String iface = e.getAttribute("serviceInterface"), impl = e.getAttribute("serviceImplementation");
      if (name.equals(iface) || iface.isEmpty() && name.equals(impl)) return impl;
    }
    return null;
  }

  public static void registerService(Class<?> iface, Function<Project, Object> factory) { FACTORIES.put(iface, factory); }

  static Function<Project, Object> factory(Class<?> c) { return FACTORIES.get(c); }

  // ---------------------------------------------------------------- projects

  public static Project openProject(File folder) {
    return ProjectManager.getInstance().loadAndOpenProject(folder.getAbsolutePath());
  }

  /** Runs the plugin's startup activities for a project: DumbAware ones in place, the others on the EDT. */
  public static void runStartupActivities(Project project) {
    List<Object> all = new ArrayList<>();
    for (String ep : List.of("com.intellij.startupActivity", "com.intellij.postStartupActivity", "com.intellij.backgroundPostStartupActivity")) all.addAll(extensions(ep));
    for (Object o : all) {
      if (!(o instanceof StartupActivity)) continue;
      StartupActivity a = (StartupActivity) o;
      Runnable r = () -> {
        try { a.runActivity(project); }
        catch (RuntimeException e) { System.err.println("[host] startup activity " + a.getClass().getName() + " failed"); e.printStackTrace(); }
      };
      // Background post-startup activities run here with the rest, at once. The platform runs
      // those later on a background thread.
      if (a instanceof DumbAware) r.run(); else ApplicationManager.getApplication().invokeAndWait(r);
    }
  }

  // ---------------------------------------------------------------- actions

  /** An action event whose data context answers by data key name ("project" is the project unless given). */
  public static AnActionEvent event(Project project, Map<String, Object> data, String place) {
    Map<String, Object> d = new HashMap<>(data != null ? data : Map.of());
    if (project != null) d.putIfAbsent("project", project);
    return AnActionEvent.createFromDataContext(place, new Presentation(), d::get);
  }

  /** An event for an action clicked on a Swing component: the data context holds the open project. */
  public static AnActionEvent actionEvent(AnAction action, Component source) {
    Project project = null;
    // The last open project is used, and the action and component are ignored. In the platform the
    // data context follows the component.
    for (Project p : ProjectManager.getInstance().getOpenProjects()) project = p;
    return event(project, Map.of(), "unknown");
  }

  /** Updates and performs an action when it ends up visible and enabled; returns whether it ran. */
  public static boolean perform(AnAction action, AnActionEvent event) {
    Presentation p = event.getPresentation();
    p.copyFrom(action.getTemplatePresentation());
    action.update(event);
    if (!p.isVisible() || !p.isEnabled()) return false;
    action.actionPerformed(event);
    return true;
  }

  /** Shows a group's children (after update) as a popup menu at (x, y) of a component; a click performs the action. */
  public static void popup(ActionGroup group, Component c, int x, int y) {
    JPopupMenu menu = new JPopupMenu();
    fill(menu, group, actionEvent(group, c));
    menu.show(c, x, y);
  }

  private static void fill(JPopupMenu menu, ActionGroup group, AnActionEvent template) {
    for (AnAction a : group.getChildren(template)) {
      if (a == null) { menu.add(new JSeparator()); continue; }
      AnActionEvent e = AnActionEvent.createFromDataContext(template.getPlace(), new Presentation(), template.getDataContext());
      e.getPresentation().copyFrom(a.getTemplatePresentation());
      a.update(e);
      if (!e.getPresentation().isVisible()) continue;
      JMenuItem item;
      // Every nested group becomes a submenu here. The platform inlines groups not marked as popup
      // into the surrounding menu.
      if (a instanceof ActionGroup) {
        JMenu sub = new JMenu(e.getPresentation().getText());
        JPopupMenu inner = sub.getPopupMenu();
        fill(inner, (ActionGroup) a, template);
        item = sub;
      } else {
        item = new JMenuItem(e.getPresentation().getText(), e.getPresentation().getIcon());
        item.addActionListener(ev -> a.actionPerformed(e));
      }
      item.setEnabled(e.getPresentation().isEnabled());
      menu.add(item);
    }
  }

  // ---------------------------------------------------------------- xml

  private static Element parse(URL url) {
    try (InputStream in = url.openStream()) {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(false);
      // With XInclude off, xi:include elements in a descriptor are not followed, though the
      // platform's descriptor loader reads them.
      f.setXIncludeAware(false);
      return f.newDocumentBuilder().parse(in).getDocumentElement();
    } catch (Exception e) {
      throw new IllegalStateException("cannot read " + url, e);
    }
  }

  private static List<Element> children(Element e, String tag) {
    List<Element> out = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) out.add((Element) n);
    }
    return out;
  }

  private static String text(Element e, String tag) {
    List<Element> l = children(e, tag);
    return l.isEmpty() ? null : l.get(0).getTextContent().trim();
  }

  private static String firstAttribute(Element e, String... names) {
    for (String n : names) if (!e.getAttribute(n).isEmpty()) return e.getAttribute(n);
    return null;
  }
}
