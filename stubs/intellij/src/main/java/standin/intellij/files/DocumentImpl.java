// Stand-in for the IntelliJ Platform (not available here): internals of the files/editors part.
package standin.intellij.files;

import com.intellij.openapi.editor.Document;
import java.util.concurrent.atomic.AtomicLong;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;

/** A document over a Swing PlainDocument, which every editor of it shares. Lines are separated by "\n". */
public final class DocumentImpl implements Document {
  private final PlainDocument swing = new PlainDocument();
  private final AtomicLong stamp = new AtomicLong();
  private MarkupImpl markup;
  volatile long savedStamp;
  volatile String separator = "\n";

  public DocumentImpl(CharSequence text) {
    swing.putProperty(PlainDocument.tabSizeAttribute, 4);
    swing.addDocumentListener(new DocumentListener() {
      @Override public void insertUpdate(DocumentEvent e) { stamp.incrementAndGet(); }
      @Override public void removeUpdate(DocumentEvent e) { stamp.incrementAndGet(); }
      @Override public void changedUpdate(DocumentEvent e) {}
    });
    setText(text);
    savedStamp = stamp.get();
  }

  public PlainDocument swing() { return swing; }

  public synchronized MarkupImpl markup(boolean create) {
    if (markup == null && create) markup = new MarkupImpl(this);
    return markup;
  }

  @Override public String getText() {
    String[] out = new String[1];
    swing.render(() -> { try { out[0] = swing.getText(0, swing.getLength()); } catch (BadLocationException e) { throw new IllegalStateException(e); } });
    return out[0];
  }

  @Override public int getTextLength() { return swing.getLength(); }
  @Override public int getLineCount() { return swing.getDefaultRootElement().getElementCount(); }
  /**
   * Clamps the offset into the text; the platform's Document throws IndexOutOfBoundsException for
   * an offset below zero or past the end.
   */
  @Override public int getLineNumber(int offset) { return swing.getDefaultRootElement().getElementIndex(Math.max(0, Math.min(offset, getTextLength()))); }
  @Override public int getLineStartOffset(int line) { return line(line).getStartOffset(); }
  @Override public int getLineEndOffset(int line) { return Math.min(line(line).getEndOffset() - 1, getTextLength()); }
  @Override public long getModificationStamp() { return stamp.get(); }

  /**
   * Accepts any text from any thread; the platform's Document needs a write action and rejects
   * "\r" separators.
   */
  @Override public void setText(CharSequence text) {
    try { swing.replace(0, swing.getLength(), text.toString(), null); }
    catch (BadLocationException e) { throw new IllegalStateException(e); }
  }

  private Element line(int line) {
    Element root = swing.getDefaultRootElement();
    if (line < 0 || line >= root.getElementCount()) throw new IndexOutOfBoundsException("line " + line + " of " + root.getElementCount());
    return root.getElement(line);
  }
}
