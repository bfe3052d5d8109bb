// Stand-in for the IntelliJ Platform (not available here): internals of the files/editors part.
package standin.intellij.files;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.slf4j.LoggerFactory;

/** FileDocumentManager's state: one document per file, loaded once, saved back with its own line separator. */
public final class Docs {
  private static final Map<VirtualFile, DocumentImpl> documents = new ConcurrentHashMap<>();
  private static final Map<DocumentImpl, VirtualFile> files = new ConcurrentHashMap<>();

  private Docs() {}

  public static String decode(byte[] bytes) {
    // Always decodes as UTF-8 and drops a leading byte order mark; the platform's
    // FileDocumentManager decodes with the file's detected or configured charset.
    String s = new String(bytes, StandardCharsets.UTF_8);
    if (s.startsWith("\uFEFF")) s = s.substring(1);
    return s.replace("\r\n", "\n").replace('\r', '\n');
  }

  public static synchronized Document get(VirtualFile file) {
    if (file == null || !file.isValid() || file.isDirectory()) return null;
    DocumentImpl d = documents.get(file);
    if (d != null) return d;
    byte[] bytes;
    try { bytes = file.contentsToByteArray(); } catch (IOException e) { return null; }
    d = new DocumentImpl(decode(bytes));
    // Only "\r\n" is noticed here, so a file that uses a bare "\r" is saved back with "\n"; the
    // platform keeps a bare "\r" separator too.
    if (new String(bytes, StandardCharsets.UTF_8).contains("\r\n")) d.separator = "\r\n";
    documents.put(file, d);
    files.put(d, file);
    return d;
  }

  public static VirtualFile file(Document document) { return document instanceof DocumentImpl d ? files.get(d) : null; }

  public static boolean modified(Document document) {
    return document instanceof DocumentImpl d && files.containsKey(d) && d.getModificationStamp() != d.savedStamp;
  }

  public static void save(Document document) {
    VirtualFile file = file(document);
    if (file == null || !modified(document) || !file.isValid()) return;
    DocumentImpl d = (DocumentImpl) document;
    long stamp = d.getModificationStamp();
    String text = d.getText();
    long before = d.savedStamp;
    d.savedStamp = stamp;
    try {
      file.setBinaryContent((d.separator.equals("\n") ? text : text.replace("\n", d.separator)).getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      d.savedStamp = before;
      LoggerFactory.getLogger(Docs.class).warn("cannot save {}: {}", file.getPath(), e.toString());
    }
  }

  public static void saveAll() { for (DocumentImpl d : List.copyOf(files.keySet())) save(d); }

  /** The file changed on disk: an unmodified document takes the new content. */
  static void reload(VirtualFile file) {
    DocumentImpl d = documents.get(file);
    if (d == null || modified(d)) return;
    try {
      String text = decode(file.contentsToByteArray());
      if (!text.equals(d.getText())) d.setText(text);
      d.savedStamp = d.getModificationStamp();
    } catch (IOException e) {
      LoggerFactory.getLogger(Docs.class).warn("cannot reload {}: {}", file.getPath(), e.toString());
    }
  }

  static void drop(VirtualFile file) {
    DocumentImpl d = documents.remove(file);
    if (d != null) files.remove(d);
  }
}
