// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import standin.intellij.files.Docs;

/** The current text of a file: a light file's content, else its document (which follows the file on disk). */
final class Source {
  private Source() {}

  static Object stamp(VirtualFile vf) {
    if (vf instanceof LightVirtualFile l) return l.getContent();
    Document d = FileDocumentManager.getInstance().getDocument(vf);
    return d == null ? null : d + "@" + d.getModificationStamp();
  }

  static String text(VirtualFile vf) {
    if (vf instanceof LightVirtualFile l) return l.getContent().toString();
    Document d = FileDocumentManager.getInstance().getDocument(vf);
    if (d != null) return d.getText();
    try { return Docs.decode(vf.contentsToByteArray()); } catch (Exception e) { return ""; }
  }
}
