// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.intellij.diff.contents.DocumentContent;
import com.intellij.openapi.editor.Document;

/** Diff content over a document, editable or not. */
public final class DocContent implements DocumentContent {
  private final Document document;
  final boolean writable;

  public DocContent(Document document, boolean writable) { this.document = document; this.writable = writable; }

  @Override public Document getDocument() { return document; }
}
