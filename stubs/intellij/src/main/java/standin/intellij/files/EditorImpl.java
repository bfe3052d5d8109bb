// Stand-in for the IntelliJ Platform (not available here): internals of the files/editors part.
package standin.intellij.files;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.event.EditorMouseEvent;
import com.intellij.openapi.editor.event.EditorMouseMotionListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.markup.EffectType;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * An editor: a JTextArea over the document's Swing model in a scroll pane with a gutter (line numbers and
 * gutter icons). Highlighters of the editor and of the document are painted under the text.
 * It is its own caret model, caret, scrolling model and settings.
 */
public final class EditorImpl implements EditorEx, CaretModel, Caret, ScrollingModel, EditorSettings {
  /** Every editor not yet released. */
  public static final List<EditorImpl> ALL = new CopyOnWriteArrayList<>();
  final DocumentImpl document;
  public final Project project;
  final JTextArea text;
  private final JScrollPane scroll;
  private final Gutter gutter;
  private final MarkupImpl markup;
  private final Runnable repaint;
  private final PropertyChangeSupport properties = new PropertyChangeSupport(this);
  private volatile boolean disposed;
  private final Map<EditorMouseMotionListener, MouseMotionAdapter> mouseMotionListeners = new HashMap<>();
  private boolean lineMarkerAreaShown = true, gutterIconsShown = true;

  public EditorImpl(Document document, Project project, boolean viewer) {
    this.document = (DocumentImpl) document;
    this.project = project;
    text = new JTextArea(this.document.swing());
    text.setEditable(!viewer);
    // A fixed 13-point monospaced font; the platform's editor takes its font from the editor
    // colour scheme.
    text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
    text.setTabSize(4);
    markup = new MarkupImpl(this.document);
    gutter = new Gutter(this);
    scroll = new JScrollPane(text);
    scroll.setRowHeaderView(gutter);
    repaint = () -> SwingUtilities.invokeLater(() -> { text.repaint(); gutter.repaint(); });
    markup.listeners.add(repaint);
    // The document's markup is one per document here, shared by editors of every project; the
    // platform keeps a document markup model per project.
    this.document.markup(true).listeners.add(repaint);
    try { text.getHighlighter().addHighlight(0, 0, this::paintHighlighters); } catch (BadLocationException e) { throw new IllegalStateException(e); }
    ALL.add(this);
  }

  public JTextArea content() { return text; }

  /** The highlighters of the document, then those of this editor. */
  List<HighlighterImpl> highlighters() {
    List<HighlighterImpl> all = new ArrayList<>(document.markup(true).list());
    all.addAll(markup.list());
    return all;
  }

  public void release() {
    disposed = true;
    ALL.remove(this);
    markup.listeners.remove(repaint);
    document.markup(true).listeners.remove(repaint);
  }

  int lineHeight() { return text.getFontMetrics(text.getFont()).getHeight(); }

  /** The rectangle of an offset in the text area (estimated from the font before the area is laid out). */
  Rectangle view(int offset) {
    offset = Math.max(0, Math.min(offset, document.getTextLength()));
    try {
      Rectangle2D r = text.modelToView2D(offset);
      if (r != null) return r.getBounds();
    } catch (BadLocationException ignored) { }
    FontMetrics fm = text.getFontMetrics(text.getFont());
    Insets in = text.getInsets();
    LogicalPosition p = offsetToLogicalPosition(offset);
    return new Rectangle(in.left + p.column * fm.charWidth('m'), in.top + p.line * fm.getHeight(), 1, fm.getHeight());
  }

  private void paintHighlighters(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
    for (HighlighterImpl h : highlighters()) {
      TextAttributes a = h.attributes;
      int s = h.getStartOffset(), e = Math.min(h.getEndOffset(), document.getTextLength());
      // Only background colours and the LINE_UNDERSCORE effect are drawn; foreground colours, font
      // styles and other effect types are ignored here, though the platform's editor renders them.
      if (a == null || e <= s) continue;
      for (int l = document.getLineNumber(s); l <= document.getLineNumber(e); l++) {
        Rectangle r0 = view(Math.max(s, document.getLineStartOffset(l))), r1 = view(Math.min(e, document.getLineEndOffset(l)));
        if (a.getBackgroundColor() != null) {
          g.setColor(a.getBackgroundColor());
          g.fillRect(r0.x, r0.y, Math.max(1, r1.x - r0.x), r0.height);
        }
        if (a.getEffectType() == EffectType.LINE_UNDERSCORE && a.getEffectColor() != null) {
          g.setColor(a.getEffectColor());
          g.drawLine(r0.x, r0.y + r0.height - 2, r1.x, r0.y + r0.height - 2);
        }
      }
    }
  }

  // Editor / EditorEx
  @Override public Document getDocument() { return document; }
  @Override public JComponent getComponent() { return scroll; }
  @Override public boolean isDisposed() { return disposed; }
  @Override public CaretModel getCaretModel() { return this; }
  @Override public ScrollingModel getScrollingModel() { return this; }
  @Override public EditorSettings getSettings() { return this; }
  @Override public MarkupImpl getMarkupModel() { return markup; }

  @Override public LogicalPosition offsetToLogicalPosition(int offset) {
    offset = Math.max(0, Math.min(offset, document.getTextLength()));
    int line = document.getLineNumber(offset);
    return new LogicalPosition(line, offset - document.getLineStartOffset(line));
  }

  @Override public int logicalPositionToOffset(LogicalPosition pos) {
    if (pos.line >= document.getLineCount()) return document.getTextLength();
    int line = Math.max(0, pos.line), start = document.getLineStartOffset(line);
    return Math.min(start + Math.max(0, pos.column), document.getLineEndOffset(line));
  }

  @Override public Point logicalPositionToXY(LogicalPosition pos) {
    Rectangle r = view(logicalPositionToOffset(pos));
    return new Point(r.x, r.y);
  }

  @Override public LogicalPosition xyToLogicalPosition(Point p) {
    int offset = text.viewToModel2D(p);
    if (offset >= 0) return offsetToLogicalPosition(offset);
    FontMetrics fm = text.getFontMetrics(text.getFont());
    return new LogicalPosition(Math.max(0, p.y / fm.getHeight()), Math.max(0, p.x / fm.charWidth('m')));
  }

  @Override public void addEditorMouseMotionListener(EditorMouseMotionListener listener) {
    // Only mouse moves over the text area are forwarded, so mouseDragged is never called, unlike
    // in the platform's editor.
    MouseMotionAdapter adapter = new MouseMotionAdapter() {
      @Override public void mouseMoved(MouseEvent e) { listener.mouseMoved(new EditorMouseEvent(EditorImpl.this, e)); }
    };
    mouseMotionListeners.put(listener, adapter);
    text.addMouseMotionListener(adapter);
  }

  @Override public void removeEditorMouseMotionListener(EditorMouseMotionListener listener) {
    text.removeMouseMotionListener(mouseMotionListeners.remove(listener));
  }

  /**
   * No property change is ever fired here, so these listeners never run; the platform's editor
   * fires changes such as a new font size.
   */
  @Override public void addPropertyChangeListener(PropertyChangeListener listener) { properties.addPropertyChangeListener(listener); }

  @Override public void setHorizontalScrollbarVisible(boolean visible) {
    scroll.setHorizontalScrollBarPolicy(visible ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
  }

  @Override public void setVerticalScrollbarVisible(boolean visible) {
    scroll.setVerticalScrollBarPolicy(visible ? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
  }

  // CaretModel / Caret
  @Override public void moveToOffset(int offset) { text.setCaretPosition(Math.max(0, Math.min(offset, document.getTextLength()))); }
  @Override public Caret getPrimaryCaret() { return this; }
  @Override public int getOffset() { return text.getCaretPosition(); }
  @Override public LogicalPosition getLogicalPosition() { return offsetToLogicalPosition(getOffset()); }

  /** CENTER_UP: the position's line goes to a third of the visible height (once the editor is laid out). */
  @Override public void scrollTo(LogicalPosition pos, ScrollType scrollType) {
    // The scroll type is ignored, so every call scrolls like CENTER_UP; in the platform,
    // MAKE_VISIBLE for one scrolls only when the position is out of view.
    JViewport vp = scroll.getViewport();
    SwingUtilities.invokeLater(() -> {
      if (vp.getExtentSize().height > 0) { scrollNow(pos); return; }
      vp.addComponentListener(new ComponentAdapter() {
        @Override public void componentResized(ComponentEvent e) {
          if (vp.getExtentSize().height <= 0) return;
          vp.removeComponentListener(this);
          SwingUtilities.invokeLater(() -> scrollNow(pos));
        }
      });
    });
  }

  private void scrollNow(LogicalPosition pos) {
    Rectangle r = view(logicalPositionToOffset(pos));
    JViewport vp = scroll.getViewport();
    int h = vp.getExtentSize().height, y = Math.max(0, Math.min(r.y - h / 3, text.getHeight() - h));
    vp.setViewPosition(new Point(vp.getViewPosition().x, y));
  }

  // EditorSettings
  @Override public void setLineMarkerAreaShown(boolean shown) { lineMarkerAreaShown = shown; gutter.revalidate(); }
  @Override public boolean isLineMarkerAreaShown() { return lineMarkerAreaShown; }
  @Override public void setGutterIconsShown(boolean shown) { gutterIconsShown = shown; gutter.revalidate(); }
  @Override public boolean isGutterIconsShown() { return gutterIconsShown; }
}
