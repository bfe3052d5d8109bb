// Stand-in for the IntelliJ Platform (not available here): internals of the files/editors part.
package standin.intellij.files;

import com.intellij.openapi.editor.ex.MarkupModelEx;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The highlighters of one editor or of one document; editors showing it repaint on every change. */
public final class MarkupImpl implements MarkupModelEx {
  final List<Runnable> listeners = new CopyOnWriteArrayList<>();
  private final List<HighlighterImpl> highlighters = new CopyOnWriteArrayList<>();
  private final DocumentImpl document;

  MarkupImpl(DocumentImpl document) { this.document = document; }

  @Override public RangeHighlighter addRangeHighlighter(int start, int end, int layer, TextAttributes attributes, HighlighterTargetArea area) {
    HighlighterImpl h = new HighlighterImpl(this, document, start, end, layer, attributes);
    highlighters.add(h);
    changed();
    return h;
  }

  @Override public void removeHighlighter(RangeHighlighter highlighter) { if (highlighters.remove(highlighter)) changed(); }
  @Override public void removeAllHighlighters() { highlighters.clear(); changed(); }
  @Override public RangeHighlighter[] getAllHighlighters() { return highlighters.toArray(new RangeHighlighter[0]); }

  List<HighlighterImpl> list() { return highlighters; }

  void changed() { for (Runnable r : listeners) r.run(); }
}
