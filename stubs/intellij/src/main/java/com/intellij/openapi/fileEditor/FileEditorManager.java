// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.impl.DefaultPlatformFileEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import standin.intellij.files.Docs;
import standin.intellij.files.Edt;
import standin.intellij.files.TextEditorImpl;
import standin.intellij.host.Host;
import standin.intellij.host.HostWindow;

/**
 * Open files, one editor tab each (in the host window). A file gets the editors of every
 * "com.intellij.fileEditorProvider" that accepts it, else a plain text editor over its document.
 */
public class FileEditorManager {
  private static final Map<Project, FileEditorManager> instances = new ConcurrentHashMap<>();
  private final Project project;
  private final Map<VirtualFile, Opened> open = new LinkedHashMap<>();
  private final Set<VirtualFile> creating = new HashSet<>();

  private record Opened(FileEditor[] editors, JComponent component) {}

  private FileEditorManager(Project project) { this.project = project; }

  public static FileEditorManager getInstance(Project project) { return instances.computeIfAbsent(project, FileEditorManager::new); }

  public FileEditor[] getAllEditors() {
    synchronized (open) { return open.values().stream().flatMap(o -> Arrays.stream(o.editors())).toArray(FileEditor[]::new); }
  }

  public FileEditor[] openFile(VirtualFile file, boolean focusEditor) { return openFile(file, focusEditor, true); }

  /**
   * searchForOpen is ignored in this stub, so an already open file is always reused, whereas
   * IntelliJ uses the flag to decide whether to look for the file in other editor windows.
   */
  public FileEditor[] openFile(VirtualFile file, boolean focusEditor, boolean searchForOpen) {
    return Edt.get(() -> {
      Opened o;
      synchronized (open) { o = open.get(file); }
      if (o != null) {
        HostWindow.selectEditorTab(o.component());
      } else {
        if (!creating.add(file)) return new FileEditor[0];
        FileEditor[] editors;
        try { editors = create(file); } finally { creating.remove(file); }
        if (editors.length == 0) return editors;
        o = new Opened(editors, component(editors));
        synchronized (open) { open.put(file, o); }
        HostWindow.addEditorTab(file.getName(), o.component(), () -> close(file));
      }
      if (focusEditor && o.editors()[0].getPreferredFocusedComponent() != null) o.editors()[0].getPreferredFocusedComponent().requestFocusInWindow();
      return o.editors();
    });
  }

  private FileEditor[] create(VirtualFile file) {
    List<FileEditor> editors = new ArrayList<>();
    for (Object p : Host.extensions("com.intellij.fileEditorProvider")) {
      if (p instanceof DefaultPlatformFileEditorProvider provider && provider.accept(project, file)) editors.add(provider.createEditor(project, file));
    }
    // Unlike IntelliJ, where the default text editor opens beside an accepting provider whose
    // policy is NONE, this stub makes the text editor only when no provider accepted the file.
    Document document = editors.isEmpty() ? Docs.get(file) : null;
    if (document != null) editors.add(new TextEditorImpl(project, file, document));
    return editors.toArray(new FileEditor[0]);
  }

  private static JComponent component(FileEditor[] editors) {
    if (editors.length == 1) return editors[0].getComponent();
    JTabbedPane tabs = new JTabbedPane(JTabbedPane.BOTTOM);
    for (FileEditor e : editors) tabs.addTab(e.getName(), e.getComponent());
    return tabs;
  }

  /** The tab was closed: its editors are disposed. */
  private void close(VirtualFile file) {
    Opened o;
    synchronized (open) { o = open.remove(file); }
    if (o == null) return;
    for (FileEditor e : o.editors()) Disposer.dispose(e);
  }
}
