// Stand-in for the IntelliJ Platform (not available here): internals of the files/editors part.
package standin.intellij.files;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

/** A VFS change: a file created, deleted, renamed or with new content. */
public final class FileEvent extends VFileEvent {
  public enum Kind { CREATE, DELETE, CONTENT, RENAME }

  private final Kind kind;
  private final VirtualFile file;

  public FileEvent(Kind kind, VirtualFile file) { this.kind = kind; this.file = file; }

  public Kind getKind() { return kind; }
  @Override public VirtualFile getFile() { return file; }
  @Override public String toString() { return kind + " " + file.getPath(); }
}
