// Stand-in for the IntelliJ Platform (not available here): the start, which does the IDE's part.
package standin.intellij.host;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiManager;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import standin.intellij.java.JavaPsi;

/**
 * Loads the plugin, opens a project folder, runs the startup activities, shows the IDE window with
 * the plugin's tool windows, then does what the command line asks:
 * <pre>
 *   PROJECT_DIR [--action ID [--child TEXT]] [--gutter TEXT] [--file PATH --line N] [--settings] [--exit]
 * </pre>
 * --action performs a registered action (for a group, its child whose text is TEXT) on the file and
 * line, as the editor popup would; --gutter performs the gutter popup action named TEXT of the
 * line's marker; --settings opens the settings page; --exit ends the process once the work is done.
 */
public final class Start {

  private Start() {}

  public static void main(String[] args) throws Exception {
    Map<String, String> options = new HashMap<>();
    for (int i = 1; i < args.length; i++) {
      String key = args[i];
      options.put(key, i + 1 < args.length && !args[i + 1].startsWith("--") ? args[++i] : "");
    }
    Project project = open(new File(args[0]));
    act(project, options);
    if (options.containsKey("--exit")) exitWhenIdle();
  }

  /** Loads the plugin, opens the folder, runs the startup activities and shows the tool windows. */
  public static Project open(File folder) throws Exception {
    System.setProperty("swing.boldMetal", "false");
    Host.loadPlugin(Start.class.getClassLoader());
    Project project = Host.openProject(folder.getAbsoluteFile());
    Host.runStartupActivities(project);
    EventQueue.invokeAndWait(() -> {
      for (var element : Host.extensionElements("com.intellij.toolWindow")) {
        ToolWindowManager.getInstance(project).getToolWindow(element.getAttribute("id")).show();
      }
    });
    return project;
  }

  /** Does what the options name (see the class comment), as a user would from the IDE's window. */
  public static void act(Project project, Map<String, String> options) throws Exception {
    Map<String, Object> data = new HashMap<>();
    if (options.containsKey("--file")) EventQueue.invokeAndWait(() -> openAt(project, options, data));
    if (options.containsKey("--action")) {
      AnAction action = ActionManager.getInstance().getAction(options.get("--action"));
      String child = options.get("--child");
      EventQueue.invokeLater(() -> perform(project, child == null ? action : child((ActionGroup) action, child, project, data), data));
    }
    if (options.containsKey("--gutter")) {
      EventQueue.invokeLater(() -> perform(project, gutterAction(options.get("--gutter"), data, project), data));
    }
    if (options.containsKey("--settings")) {
      Configurable page = (Configurable) Class.forName(Host.extensionElements("com.intellij.projectConfigurable").get(0).getAttribute("instance"))
          .getConstructor(Project.class).newInstance(project);
      EventQueue.invokeLater(() -> ShowSettingsUtil.getInstance().editConfigurable(project, page));
    }
  }

  /** Opens the file in a text editor with the caret on the line, and fills the action data. */
  private static void openAt(Project project, Map<String, String> options, Map<String, Object> data) {
    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(new File(project.getBasePath(), options.get("--file")));
    FileEditor[] editors = FileEditorManager.getInstance(project).openFile(file, true);
    EditorEx editor = EditorUtil.getEditorEx(editors[0]);
    int line = Integer.parseInt(options.getOrDefault("--line", "1")) - 1;
    editor.getCaretModel().moveToOffset(editor.getDocument().getLineStartOffset(line));
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    data.put("virtualFile", file);
    data.put("editor", editor);
    data.put("caret", editor.getCaretModel().getPrimaryCaret());
    data.put("psi.File", psiFile);
    data.put("line", line);
    data.put("psi.Element.array", ((PsiJavaFile) psiFile).getClasses());
  }

  private static AnAction child(ActionGroup group, String text, Project project, Map<String, Object> data) {
    return Arrays.stream(group.getChildren(Host.event(project, data, "EditorPopup")))
        .filter(a -> text.equals(a.getTemplatePresentation().getText()))
        .findFirst().orElseThrow(() -> new IllegalArgumentException("no action '" + text + "' in " + group));
  }

  /** The action named text in the popup of the first gutter marker on the line. */
  private static AnAction gutterAction(String text, Map<String, Object> data, Project project) {
    List<PsiElement> leaves = JavaPsi.leavesAtLine((PsiFile) data.get("psi.File"), (Integer) data.get("line"));
    for (Object provider : Host.extensions("com.intellij.codeInsight.lineMarkerProvider")) {
      // The fast pass per leaf, then the slow pass over the line's leaves, as the daemon runs them.
      List<LineMarkerInfo<?>> infos = new ArrayList<>();
      for (PsiElement leaf : leaves) infos.add(((LineMarkerProvider) provider).getLineMarkerInfo(leaf));
      ((LineMarkerProvider) provider).collectSlowLineMarkers(leaves, infos);
      for (LineMarkerInfo<?> info : infos) {
        GutterIconRenderer renderer = info == null ? null : info.createGutterRenderer();
        if (renderer != null && renderer.getPopupMenuActions() != null) return child(renderer.getPopupMenuActions(), text, project, data);
      }
    }
    throw new IllegalArgumentException("no gutter marker on line " + ((Integer) data.get("line") + 1));
  }

  private static void perform(Project project, AnAction action, Map<String, Object> data) {
    if (!Host.perform(action, Host.event(project, data, "EditorPopup"))) {
      System.err.println("[start] " + action.getTemplatePresentation().getText() + " is not available here");
    }
  }

  /**
   * The work is done when, for five seconds, the process used almost no CPU, started no child
   * process (a test run) and the event queue stayed empty.
   */
  private static void exitWhenIdle() throws Exception {
    ThreadMXBean threads = ManagementFactory.getThreadMXBean();
    long quietSince = System.currentTimeMillis();
    long lastCpu = cpu(threads);
    while (System.currentTimeMillis() - quietSince < 5000) {
      Thread.sleep(1000);
      long cpu = cpu(threads);
      boolean[] queueEmpty = new boolean[1];
      EventQueue.invokeAndWait(() -> queueEmpty[0] = Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent() == null);
      if (cpu - lastCpu > 100_000_000L || ProcessHandle.current().children().findAny().isPresent() || !queueEmpty[0]) {
        quietSince = System.currentTimeMillis();
      }
      lastCpu = cpu;
    }
    ApplicationManager.getApplication().invokeAndWait(() -> System.out.println("[start] done"));
    System.exit(0);
  }

  private static long cpu(ThreadMXBean threads) {
    return Arrays.stream(threads.getAllThreadIds()).map(threads::getThreadCpuTime).filter(t -> t > 0).sum();
  }
}
