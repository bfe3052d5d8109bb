// Stand-in for the IntelliJ Platform (not available here): internals of the files/editors part.
package standin.intellij.files;

import com.intellij.openapi.vfs.VirtualFile;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

/** A file or folder on disk; Vfs hands out one instance per path and remembers what it last saw. */
public final class LocalFile extends VirtualFile {
  volatile Path path;
  volatile boolean valid = true;
  volatile long stamp = Vfs.nextStamp();
  long seenModified, seenLength;
  Set<String> children;

  LocalFile(Path path) { this.path = path; remember(); }

  void remember() {
    File f = path.toFile();
    seenModified = f.lastModified();
    seenLength = f.length();
    children = f.isDirectory() ? Vfs.names(path) : null;
  }

  public Path toNioPath() { return path; }
  @Override public String getName() { Path n = path.getFileName(); return n == null ? getPath() : n.toString(); }
  @Override public String getPath() { return path.toString().replace('\\', '/'); }
  @Override public boolean isDirectory() { return Files.isDirectory(path); }
  @Override public boolean isValid() { return valid; }
  /**
   * This also checks the disk. The platform's VirtualFile.exists() answers from isValid() alone,
   * so a file deleted on disk but not yet refreshed still exists there.
   */
  @Override public boolean exists() { return valid && Files.exists(path); }
  @Override public VirtualFile getParent() { return path.getParent() == null ? null : Vfs.find(path.getParent(), false); }
  @Override public long getModificationStamp() { return stamp; }
  @Override public byte[] contentsToByteArray() throws IOException { return Files.readAllBytes(path); }

  @Override public void setBinaryContent(byte[] content) throws IOException {
    Files.write(path, content);
    Vfs.written(this);
  }

  @Override public void rename(Object requestor, String newName) throws IOException { Vfs.rename(this, newName); }

  @Override public String toString() { return "file://" + getPath(); }
}
