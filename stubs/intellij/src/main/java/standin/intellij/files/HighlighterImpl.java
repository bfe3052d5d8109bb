// Stand-in for the IntelliJ Platform (not available here): internals of the files/editors part.
package standin.intellij.files;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.UserDataHolderBase;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

/** A highlighted range whose ends follow the document's edits (Swing positions). */
public final class HighlighterImpl extends UserDataHolderBase implements RangeHighlighter {
  private final MarkupImpl markup;
  private final Position start, end;
  final int layer;
  final TextAttributes attributes;
  private volatile GutterIconRenderer gutterIconRenderer;

  HighlighterImpl(MarkupImpl markup, DocumentImpl document, int start, int end, int layer, TextAttributes attributes) {
    this.markup = markup;
    this.layer = layer;
    this.attributes = attributes;
    int len = document.getTextLength();
    try {
      this.start = document.swing().createPosition(Math.max(0, Math.min(start, len)));
      this.end = document.swing().createPosition(Math.max(0, Math.min(end, len)));
    } catch (BadLocationException e) { throw new IllegalArgumentException(e); }
  }

  @Override public int getStartOffset() { return start.getOffset(); }
  @Override public int getEndOffset() { return Math.max(start.getOffset(), end.getOffset()); }
  @Override public GutterIconRenderer getGutterIconRenderer() { return gutterIconRenderer; }
  @Override public void setGutterIconRenderer(GutterIconRenderer renderer) { gutterIconRenderer = renderer; markup.changed(); }
}
