// Stand-in for the IntelliJ Platform (not available here): internals of the files/editors part.
package standin.intellij.files;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The local file system: one LocalFile per path. A refresh compares the disk with what was last seen
 * and publishes the differences on the application bus (VirtualFileManager.VFS_CHANGES), on the EDT.
 */
public final class Vfs {
  private static final Map<Path, LocalFile> cache = new ConcurrentHashMap<>();
  private static final AtomicLong stamps = new AtomicLong();

  private Vfs() {}

  static long nextStamp() { return stamps.incrementAndGet(); }

  static Set<String> names(Path dir) {
    String[] list = dir.toFile().list();
    return list == null ? new HashSet<>() : new HashSet<>(List.of(list));
  }

  /** The file at that path (null when it doesn't exist); with refresh, changes found on the way are published first. */
  public static LocalFile find(Path p, boolean refresh) {
    Path path = p.toAbsolutePath().normalize();
    List<FileEvent> events = new ArrayList<>();
    LocalFile f;
    synchronized (Vfs.class) {
      f = cache.get(path);
      LocalFile parent = path.getParent() == null ? null : cache.get(path.getParent());
      if (refresh && f != null) check(f, false, false, events);
      else if (refresh && parent != null && parent.children != null) checkChildren(parent, events);
      f = cache.get(path);
      if (f == null && Files.exists(path)) {
        f = new LocalFile(path);
        cache.put(path, f);
        if (parent != null && parent.children != null) parent.children.add(f.getName());
      }
    }
    finish(events);
    return f;
  }

  public static void refresh(boolean async, boolean recursive, boolean reloadChildren, VirtualFile[] files) {
    Runnable r = () -> {
      List<FileEvent> events = new ArrayList<>();
      synchronized (Vfs.class) {
        for (VirtualFile f : files) if (f instanceof LocalFile lf) check(lf, recursive, reloadChildren, events);
      }
      finish(events);
    };
    // An asynchronous refresh here runs the whole disk scan later on the EDT. The platform scans
    // on a background thread and applies only the resulting events on the EDT.
    if (async) EventQueue.invokeLater(r); else r.run();
  }

  static void written(LocalFile f) {
    synchronized (Vfs.class) { f.remember(); f.stamp = nextStamp(); }
    finish(List.of(new FileEvent(FileEvent.Kind.CONTENT, f)));
  }

  static void rename(LocalFile f, String newName) throws IOException {
    if (f.getName().equals(newName)) return;
    Path target = Files.move(f.path, f.path.resolveSibling(newName));
    List<FileEvent> ignored = new ArrayList<>();
    synchronized (Vfs.class) {
      for (LocalFile c : List.copyOf(cache.values())) if (c != f && c.path.startsWith(f.path)) drop(c);
      cache.remove(f.path);
      LocalFile parent = cache.get(target.getParent());
      if (parent != null && parent.children != null) { parent.children.remove(f.getName()); parent.children.add(newName); }
      f.path = target;
      cache.put(target, f);
      f.remember();
    }
    finish(List.of(new FileEvent(FileEvent.Kind.RENAME, f)));
  }

  private static void check(LocalFile f, boolean recursive, boolean reloadChildren, List<FileEvent> events) {
    if (!f.valid) return;
    File io = f.path.toFile();
    if (!io.exists()) {
      delete(f, events);
    } else if (io.isDirectory()) {
      if (recursive || reloadChildren) checkChildren(f, events);
      if (recursive) for (LocalFile c : List.copyOf(cache.values())) if (c.valid && f.path.equals(c.path.getParent())) check(c, true, reloadChildren, events);
    } else if (io.lastModified() != f.seenModified || io.length() != f.seenLength) {
      f.remember();
      f.stamp = nextStamp();
      events.add(new FileEvent(FileEvent.Kind.CONTENT, f));
    }
  }

  private static void checkChildren(LocalFile dir, List<FileEvent> events) {
    Set<String> now = names(dir.path), old = dir.children == null ? Set.of() : dir.children;
    for (String n : now) {
      if (old.contains(n)) continue;
      LocalFile c = cache.computeIfAbsent(dir.path.resolve(n), LocalFile::new);
      events.add(new FileEvent(FileEvent.Kind.CREATE, c));
    }
    for (String n : List.copyOf(old)) {
      LocalFile c = now.contains(n) ? null : cache.get(dir.path.resolve(n));
      if (c != null) delete(c, events);
    }
    dir.children = now;
  }

  private static void delete(LocalFile f, List<FileEvent> events) {
    for (LocalFile c : List.copyOf(cache.values())) if (c.path.startsWith(f.path)) drop(c);
    LocalFile parent = f.path.getParent() == null ? null : cache.get(f.path.getParent());
    if (parent != null && parent.children != null) parent.children.remove(f.getName());
    events.add(new FileEvent(FileEvent.Kind.DELETE, f));
  }

  private static void drop(LocalFile f) {
    f.valid = false;
    cache.remove(f.path);
    Docs.drop(f);
  }

  /** Reloads unmodified documents of changed files, then publishes the events on the EDT (waiting for them). */
  private static void finish(List<FileEvent> events) {
    if (events.isEmpty()) return;
    for (FileEvent e : events) if (e.getKind() == FileEvent.Kind.CONTENT) Docs.reload(e.getFile());
    List<VFileEvent> list = List.copyOf(events);
    // Only after is called on the listeners. The platform's refresh also calls before with the
    // same events ahead of applying them.
    Edt.run(() -> ApplicationManager.getApplication().getMessageBus().syncPublisher(VirtualFileManager.VFS_CHANGES).after(list));
  }
}
